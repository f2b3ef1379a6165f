/*
 * Shows the feedback screen inside the shared drawer layout, fixed to portrait. onCreate builds a
 * FeedbackFragment with three fixed arguments and places it in fragment_container through the
 * platform fragment manager. The connect and disconnect hooks do nothing here.
 */
package com.evlatra.sjc;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.Feedback.FeedbackFragment;
import com.evlatra.browserframework.FrameworkBuilder;

public class FeedbackActivity extends DrawerMenuActivity {

    private FeedbackFragment mFragment;

    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder().setLayoutID(R.layout.activity_main)
                .setTitle(getString(R.string.framework_feedback))
                .setToolbarMode(ToolbarController.ToolbarMode.NORMAL);
    }

    @Override
    public void onConnect(){

    }
    @Override
    public void onDisconnect(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFragment = FeedbackFragment.newInstance("Wi-Fi SD","Memory Cards (SD)","3.8");
        // The fragment must exist before this transaction, because startFragment replaces the
        // container with mFragment.
        startFragment();
    }

    private void startFragment() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, mFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Defers to DrawerMenuActivity, which, since this is not MainActivity, opens MainActivity
        // after the drawer delay.
        super.onBackPressed();
    }
}
