/*
 * Hosts the shoot-and-view screen. It configures the framework toolbar, places one
 * ShootAndViewFragment in the fragment container, and relays connection and configuration changes
 * to the ShootAndViewEvent. That event object is fetched from AppApplication on every call rather
 * than held in a field.
 */
package com.evlatra.sjc.ShootAndView;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.DrawerMenuActivity;
import com.evlatra.sjc.R;

public class ShootAndViewActivity extends DrawerMenuActivity {
    private ShootAndViewFragment mFragment;

    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder()
                .setToolbarMode(ToolbarController.ToolbarMode.NORMAL)
                .setLayoutID(R.layout.activity_main)
                .setTitle(getString(R.string.shoot_and_view));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConnect() {
        AppApplication.getInstance().getShootAndViewEvent().onConnect();
    }

    /**
     * The auto executor is disabled first. Then clear resets full-screen state, shows the empty
     * placeholder and resets the grid adapter.
     */
    @Override
    public void onDisconnect() {
        AppApplication.getInstance().getShootAndViewEvent().onDisconnect();
        AppApplication.getInstance().getShootAndViewEvent().clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = new ShootAndViewFragment();
        startFragment();

        // The event is enabled on creation as well as in onConnect, after the fragment transaction
        // has been queued.
        AppApplication.getInstance().getShootAndViewEvent().onConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Which of the two inherited calls runs depends only on the source info's disconnect flag
        // at resume time.
        if(AppApplication.getInstance().getSrcInfo().isDisconnect())
            doLaunch();
        else
            restartLongWork();
    }

    private void startFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, mFragment);
        // commitAllowingStateLoss lets the transaction proceed even after state has been saved, at
        // the cost that it may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setToolbarVisibility(int visibility) {
        super.setToolbarVisibility(visibility);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid adapter is refreshed before the toolbar changes. Landscape hides the toolbar,
        // portrait shows it again, and any other orientation leaves it as it is.
        AppApplication.getInstance().getShootAndViewEvent().updateAdapterView();

        switch (newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                setToolbarVisibility(View.GONE);
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                setToolbarVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
}
