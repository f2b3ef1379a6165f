/*
 * Hosts SettingsFragment inside the drawer-menu activity and forwards connection changes and
 * permission results to it. onConnect and onDisconnect show or hide the card's Wi-Fi settings, and
 * a granted permission is passed on to the fragment. All of these callbacks use mFragment, which
 * onCreate sets.
 */
package com.evlatra.sjc.Settings;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.DrawerMenuActivity;
import com.evlatra.sjc.Permission.PermissionHandle;
import com.evlatra.sjc.R;

public class SettingsActivity extends DrawerMenuActivity {

    private SettingsFragment mFragment;

    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder().setLayoutID(R.layout.activity_main)
                .setTitle(getString(R.string.settings))
                .setToolbarMode(ToolbarController.ToolbarMode.NORMAL);
    }

    @Override
    public void onConnect() {
        // The card's own settings are shown only while a card is connected.
        mFragment.setWifiSDSettingsVisible(true);
    }

    @Override
    public void onDisconnect() {
        mFragment.setWifiSDSettingsVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SettingsFragment is a platform PreferenceFragment, so it goes through the platform
        // fragment manager, as in FeedbackActivity.
        mFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the connection work going while shown; this screen does not relaunch.
        if (!AppApplication.getInstance().getSrcInfo().isDisconnect())
            restartLongWork();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so neither the fragment nor the
        // dialog is involved.
        if (grantResults.length == 0) return;

        // Only the first permission and its result are read.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mFragment.onPermissionGranted();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            PermissionHandle.showRequirePermissionDialog(this);
        }
    }
}
