/*
 * Shows the end-user license agreement in a portrait-locked screen and reports the user's choice
 * as the activity result. Agreeing stores the acceptance in AppPref and returns RESULT_OK.
 * Pressing back on the fragment's first page offers a leave dialog whose confirm button returns
 * RESULT_CANCELED. Both outcomes go through doFinish, which also plays the exit animation.
 */
package com.evlatra.sjc.Settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.EULA.EULAFragment;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.browserframework.ToolbarActivity;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Dialog.NormalDialog;
import com.evlatra.sjc.R;

public class EULAActivity extends ToolbarActivity implements EULAFragment.OnEULAClickListener {
    private static final String TAG = "EULAActivity";

    /**
     * The low 16 bits of the class hash give a request code in the range 0–65535.
     */
    public static final int REQUEST_CODE = EULAActivity.class.hashCode()&0xFFFF;

    private EULAFragment mFragment;

    // Override =======================================================================================
    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder()
                .setLayoutID(R.layout.activity_main)
                .setTitle(getString(R.string.framework_eula))
                .setToolbarMode(ToolbarController.ToolbarMode.TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The listener is set before the fragment is committed, so agree clicks reach
        // OnAgreeBtnClick.
        mFragment = EULAFragment.newInstance(true);
        mFragment.setOnEULAClickListener(this);
        startFragment();
    }

    // Private Method =================================================================================
    private void startFragment(){
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the screen directly. On the first page it
        // asks for confirmation; on any other page it does nothing.
        if(mFragment.isOriginalPage())
            showLeaveDialog();
    }

    @Override
    public void OnAgreeBtnClick() {
        // Acceptance is stored before finishing, so it is saved before the result reaches the
        // caller.
        AppPref.setIsAgreeEULA(this, true);
        doFinish(RESULT_OK);
    }

    private void doFinish(int resultCode){
        Intent result = new Intent();
        setResult(resultCode, result);
        finish();
        // Called right after finish so that the exit uses these animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_out_right);
    }

    private void showLeaveDialog(){
        NormalDialog dialog = new NormalDialog(this);
        dialog.setTitle(getString(R.string.msq_leave_app));
        dialog.setMessage(getString(R.string.msg_close_app));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.framework_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doFinish(RESULT_CANCELED);
            }
        });
        // The negative button does no work of its own in its listener.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }
}
