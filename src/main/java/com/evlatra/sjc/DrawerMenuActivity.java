/*
 * Base activity for the app's screens: it builds the navigation drawer, sends drawer picks to
 * other activities, and manages the connection to the device over Wi-Fi. doLaunch checks for
 * Wi-Fi, shows a waiting dialog and runs the LAUNCH loader. On success, onLoadFinished stores the
 * device address, calls the subclass hook onConnect, enables background work and runs
 * GET_WIFI_INFO to save the share SSID and key. A failed launch leads to doAskToLaunch, which
 * clears the connection and offers rescan, Wi-Fi settings or cancel, and cancel calls
 * onDisconnect. mLoaderID, both dialogs and workExecutor are shared by these paths, and onDestroy
 * tears them all down.
 */
package com.evlatra.sjc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.Drawer.DrawerItemInfo;
import com.evlatra.browserframework.Drawer.NavigationBaseSetting;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.browserframework.ToolbarActivity;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppLoaderID;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Common.FirebaseAnalysisEvent;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;
import com.evlatra.sjc.Dialog.NormalDialog;
import com.evlatra.sjc.Dialog.WaitingDialog;
import com.evlatra.sjc.Excutor.WorkExecutor;
import com.evlatra.sjc.Excutor.WorkSocket;
import com.evlatra.sjc.Information.DeviceInfo;
import com.evlatra.sjc.Loader.connection.LaunchLoader;
import com.evlatra.sjc.Loader.settings.GetDirectShareLoader;
import com.evlatra.sjc.Permission.PermissionHandle;
import com.evlatra.sjc.SDCard.SDCardReceiver;
import com.evlatra.sjc.Settings.SettingsActivity;
import com.evlatra.sjc.ShootAndView.ShootAndViewActivity;
import com.evlatra.sjc.Utils.NtfUtil;

import java.util.ArrayList;

public abstract class DrawerMenuActivity extends ToolbarActivity implements
        NavigationBaseSetting.OnDrawerItemClickListener,
        ToolbarController.OnToolbarItemClick, SDCardReceiver.SDCardObserver, LoaderManager.LoaderCallbacks<Boolean> {

    private static final String TAG = DrawerMenuActivity.class.getSimpleName();
    /**
     * Masking with 0xffff keeps only the low 16 bits of the class hash, so the request code stays
     * in 0..65535. For example, a hash of 0x12345678 becomes 0x5678.
     */
    private static int PANEL_WIFI_REQUEST_CODE = (DrawerMenuActivity.class.hashCode() & 0x0000ffff);

    /**
     * Holds the id passed to the latest onCreateLoader call. It is read when the activity is
     * destroyed and when the waiting dialog is cancelled.
     */
    protected int mLoaderID = AppConst.NO_ID;
    private ProgressDialog mWaitingDialog;
    private AlertDialog mAskDialog;
    protected WorkExecutor workExecutor;

    protected NavigationBaseSetting mDrawerSetting;

    /**
     * Starts as Nothing. This class never reads or changes it.
     */
    PermissionHandle.ActionAfterGettingPermission mActionAfterGettingPermission = PermissionHandle.ActionAfterGettingPermission.Nothing;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. Closing the Wi-Fi panel in any way runs doLaunch again,
        // which reopens the panel on Android Q and later if Wi-Fi is still off.
        if (requestCode == PANEL_WIFI_REQUEST_CODE) {
            doLaunch();
        }
    }

    @Override
    protected void initDrawer(FrameworkBuilder builder) {

        mDrawerSetting = new NavigationBaseSetting(this);
        mDrawerSetting.setNavigationDrawer(builder.getLayoutID());

        ArrayList<DrawerItemInfo> menuItems = new ArrayList<>();
        menuItems.add(new DrawerItemInfo(0, R.id.nav_wifisd, getResources().getString(R.string.wifisd), R.drawable.ic_drawer_wifisd_grey));
        menuItems.add(new DrawerItemInfo(0, R.id.nav_downloads, getResources().getString(R.string.download), R.drawable.ic_drawer_download_grey));
        menuItems.add(new DrawerItemInfo(0, R.id.nav_shoot, getResources().getString(R.string.shoot_and_view), R.drawable.ic_drawer_camera_grey));
        menuItems.add(new DrawerItemInfo(1, R.id.nav_settings, getResources().getString(R.string.settings), R.drawable.ic_drawer_settings_grey));
        menuItems.add(new DrawerItemInfo(1, R.id.nav_help, getResources().getString(R.string.help), R.drawable.ic_drawer_help_grey));
        menuItems.add(new DrawerItemInfo(1, R.id.nav_feedback, getResources().getString(R.string.feedback), R.drawable.ic_drawer_feedback_grey));

        mDrawerSetting.setDrawer(R.drawable.img_wifisd_header, true, menuItems);
        mDrawerSetting.setDrawerItemClickListener(this);
        // The observer registered here is removed again in onDestroy.
        SDCardReceiver.registerObserver(this);

        // This must run after mDrawerSetting is created above. It checks the item named by the
        // launching intent.
        toggleDrawerCheckedItem();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance is reused, the checked drawer item comes from the new intent,
        // not from getIntent().
        toggleDrawerCheckedItem(intent);
    }

    @Override
    public void onBackPressed() {
        if (this instanceof MainActivity) {
            showLeaveDialog();
        } else {
            // Outside MainActivity, back always returns to MainActivity with the Wi-Fi SD item
            // checked, using the two-argument path with the empty transition and a 280 ms delay.
            startActivity(MainActivity.class, R.id.nav_wifisd, "/mnt/sd/DCIM");
        }
    }

    public abstract void onConnect();

    public abstract void onDisconnect();

    private void showLeaveDialog() {
        NormalDialog leaveDialog = new NormalDialog(this);
        leaveDialog.setTitle(getString(R.string.msq_leave_app));
        leaveDialog.setMessage(getString(R.string.msg_close_app));
        leaveDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.framework_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Finishes this activity and those below it in the task that share its affinity,
                // which closes the app's stack.
                finishAffinity();
            }
        });
        leaveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        leaveDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLoaderID is the last loader created, or NO_ID if none was. Destroying an id with no loader
        // does nothing.
        LoaderManager.getInstance(this).destroyLoader(mLoaderID);
        // Logs out of the login info, unregisters the SD observer, and removes the notification.
        // stopLongWork also disconnects the shared WorkSocket.
        AppApplication.getInstance().getLoginInfo().logout();
        SDCardReceiver.unregisterObserver(this);
        closeAllDialog();
        stopLongWork();
        NtfUtil.remove(this, AppConst.REQ_NOTIFY);
    }

    public void toggleDrawerCheckedItem(int itemId) {
        mDrawerSetting.setItemChecked(itemId);
    }

    public void toggleDrawerCheckedItem() {
        Intent intent = getIntent();
        toggleDrawerCheckedItem(intent);
    }

    private void toggleDrawerCheckedItem(Intent intent) {
        // Falls back to nav_wifisd when the intent has no lastSelectedItem extra.
        int itemId = intent.getIntExtra("lastSelectedItem", R.id.nav_wifisd);
        mDrawerSetting.setItemChecked(itemId);
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The drawer starts closing at once. startActivity then waits 280 ms before opening the
        // target screen.
        mDrawerSetting.closeDrawer();

        switch (id) {
            case R.id.nav_wifisd:
                startActivity(MainActivity.class, id, "/mnt/sd/DCIM");
                break;
            case R.id.nav_downloads:
                startActivity(LocalActivity.class, id, AppConst.ROOT_LOCAL);
                break;
            case R.id.nav_shoot:
                startActivity(ShootAndViewActivity.class, id, "/mnt/sd/DCIM");
                break;
            case R.id.nav_settings:
                startActivity(SettingsActivity.class, id, null);
                break;
            case R.id.nav_help:
                // Help is the only entry that passes hideAnim false, so it keeps the default
                // transition. Entries with a null path send no "path" extra.
                startActivity(HelpActivity.class, false, id, null);
                break;
            case R.id.nav_feedback:
                startActivity(FeedbackActivity.class, id, null);
                break;
        }
        return true;
    }

    public void startActivity(final Class invokedClass, final int itemId, final String path) {
        // Same as the four-argument version with hideAnim true, so the empty slide animations
        // replace the default transition.
        startActivity(invokedClass, true, itemId, path);
    }

    public void startActivity(final Class invokedClass, final boolean hideAnim, final int itemId, final String path) {
        // Delay so the drawer can finish closing before the next screen opens
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DrawerMenuActivity.this, invokedClass);
                // The target reads lastSelectedItem in toggleDrawerCheckedItem to check the
                // matching drawer item.
                intent.putExtra("lastSelectedItem", itemId);
                if (path != null) {
                    intent.putExtra("path", path);
                }
                startActivity(intent);
                if (hideAnim) {
                    overridePendingTransition(R.anim.slide_empty_in, R.anim.slide_empty_out);
                }
            }
        }, 280L);
    }

    @Override
    public void DrawerItemClick(MenuItem item) {
        onNavigationItemSelected(item);
    }

    @Override
    public void OnToggleClick() {
        mDrawerSetting.getDrawerLayout().openDrawer(mDrawerSetting.getNavigationView());
    }

    @Override
    public void notifyMounted() {

    }

    @Override
    public void notifyUnmounted() {

    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Records the id so onDestroy and the waiting-dialog cancel destroy the most recent
        // loader. Only LAUNCH and GET_WIFI_INFO create loaders; any other id returns null.
        mLoaderID = id;
        switch (id) {
            case AppLoaderID.LAUNCH:
                return new LaunchLoader(this);
            case AppLoaderID.GET_WIFI_INFO:
                return new GetDirectShareLoader(this);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        if (loader instanceof LaunchLoader) {
            // Both dialogs close before success is checked, so the waiting dialog is gone on
            // either outcome.
            closeAllDialog();

            LaunchLoader launchLoader = (LaunchLoader) loader;
            DeviceInfo deviceInfo = launchLoader.getDeviceInfo();

            if (success && (deviceInfo != null)) {

                FirebaseAnalysisFactory.getInstance(this).sendEvent(
                        FirebaseAnalysisEvent.Connection.rawValue,
                        FirebaseAnalysisEvent.Connection.key.launch,
                        FirebaseAnalysisEvent.Connection.value.success
                );

                // The server address and SSID are stored before onConnect() runs and before
                // background work starts. Only then is GET_WIFI_INFO started to fetch the share SSID
                // and key.
                setDirectMode(deviceInfo);
                onConnect();
                startLongWork();

                // restartLoader drops any earlier GET_WIFI_INFO loader, and forceLoad starts the
                // work right away.
                LoaderManager.getInstance(this).restartLoader(AppLoaderID.GET_WIFI_INFO, null, this).forceLoad();

            } else {

                // A false result, or a null device info, ends in the ask-to-launch flow.
                doAskToLaunch();
            }
        } else if (loader instanceof GetDirectShareLoader) {
            if (success) {
                GetDirectShareLoader getDirectShareLoader = (GetDirectShareLoader) loader;
                AppPref.setWifiSsid(this, getDirectShareLoader.getSSID());
                AppPref.setWifiPw(this, getDirectShareLoader.getKey());
            } else {
                // A failed share lookup does not undo the connection. It only sends the user to
                // the system Wi-Fi settings.
                Toast.makeText(this, R.string.connect_from_system_wifi_setting, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }

    protected void doLaunch() {

        // There are three cases. Without Wi-Fi on Android Q and later, the panel opens and its
        // result returns to onActivityResult. Without Wi-Fi on older versions, doAskToLaunch runs.
        // With Wi-Fi, the LAUNCH loader starts.
        if (!AppApplication.getInstance().getNwkInfo().hasWiFi()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                startActivityForResult(panelIntent, PANEL_WIFI_REQUEST_CODE);
            } else {
                doAskToLaunch();
            }
        } else {

            if (mWaitingDialog == null) {
                // The waiting dialog is created lazily on first use and then reused by later
                // calls.
                initWaitingDialog();
            }

            // While the dialog is showing, a launch is already running, so repeated calls don't
            // restart the LAUNCH loader.
            if (!mWaitingDialog.isShowing()) {
                mWaitingDialog.show();

                LoaderManager.getInstance(this).restartLoader(AppLoaderID.LAUNCH, null, this).forceLoad();
            }
        }
    }

    public void doAskToLaunch() {
        // The toast appears on every call, even when the method then returns early.
        Toast.makeText(this, R.string.please_connect_to_wifi_ssid, Toast.LENGTH_LONG).show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Here the Wi-Fi panel opens instead and the method returns before logout, so the
            // current connection state is left as it is.
            if (!AppApplication.getInstance().getNwkInfo().hasWiFi()) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                startActivityForResult(panelIntent, PANEL_WIFI_REQUEST_CODE);
                return;
            }
        }

        AppApplication.getInstance().getLoginInfo().logout();
        setDisconnectMode();
        stopLongWork();

        // A new ask dialog is built only when none is showing, so repeated failures do not stack
        // dialogs.
        if (mAskDialog == null || !mAskDialog.isShowing()) {

            mAskDialog = new NormalDialog(this);
            mAskDialog.setTitle(getString(R.string.msg_connect_fail));
            mAskDialog.setMessage(getString(R.string.msg_check_wifi) + " &\n" + getString(R.string.msg_rescan_wifisd));
            mAskDialog.setCanceledOnTouchOutside(false);
            mAskDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.rescan), rescanListener);
            mAskDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), cancelListener);
            mAskDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.check), checkWifiListener);

            // The dialog is not shown while the activity is finishing, since its window would be
            // going away.
            if (!DrawerMenuActivity.this.isFinishing()) {
                mAskDialog.show();
            }
        }
    }

    DialogInterface.OnClickListener rescanListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android Q and later, rescan asks NwkInfo to join the card's network. Only a
                // false return falls back to the system Wi-Fi settings, and the ask dialog is left
                // as it is.
                if(!AppApplication.getInstance().getNwkInfo().connectToWifiSD(DrawerMenuActivity.this)){
                    Toast.makeText(AppApplication.getInstance(), R.string.connect_from_system_wifi_setting, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            } else {
                // A fresh waiting dialog replaces any earlier one before the LAUNCH loader restarts.
                initWaitingDialog();

                mWaitingDialog.show();
                LoaderManager.getInstance(DrawerMenuActivity.this).restartLoader(AppLoaderID.LAUNCH, null, DrawerMenuActivity.this).forceLoad();
                closeAskDialog();
            }
        }
    };

    DialogInterface.OnClickListener checkWifiListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
            closeAskDialog();
        }
    };

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel hands control to the subclass through onDisconnect before the dialog closes.
            onDisconnect();
            closeAskDialog();
        }
    };

    private void setDisconnectMode() {
        AppApplication.getInstance().getSrcInfo().disconnect();
        // A "-" marks that no access point is current. setDirectMode stores the real SSID instead.
        AppPref.setCurrentAccessPoint(this, "-");
    }

    private void initWaitingDialog() {
        mWaitingDialog = new WaitingDialog(this);
        mWaitingDialog.setMessage(getString(R.string.msg_connect_to_device));
        mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Destroying the loader means its result is no longer delivered, so a cancelled
                // launch never reaches onLoadFinished.
                LoaderManager.getInstance(DrawerMenuActivity.this).destroyLoader(mLoaderID);
                onDisconnect();
            }
        });
    }

    protected void closeWaitingDialog() {
        // These close methods are safe to call before the dialogs exist and only dismiss a dialog
        // that is showing.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    protected void closeAskDialog() {
        if (mAskDialog != null && mAskDialog.isShowing()) {
            mAskDialog.dismiss();
        }
    }

    protected void closeAllDialog() {
        closeWaitingDialog();
        closeAskDialog();
    }

    private void setDirectMode(DeviceInfo deviceInfo) {
        // The device IP from the launch result becomes the server address, and its SSID becomes
        // the current access point.
        AppApplication.getInstance().getSrcInfo().connectToServer(deviceInfo.ip);
        AppPref.setCurrentAccessPoint(this, deviceInfo.ssid);
    }

    private void initChildren() {
        workExecutor = new WorkExecutor(this);
    }

    private void startLongWork() {

        // startLongWork and stopLongWork both create the executor on demand. Stopping before any
        // start therefore still works, and simply disables a new executor.
        if (workExecutor == null) {
            initChildren();
        }
        workExecutor.enable();
    }

    protected void stopLongWork() {

        if (workExecutor == null) {
            initChildren();
        }
        workExecutor.disable();
        WorkSocket.getInstance().disconnect();
    }

    protected void restartLongWork() {
        stopLongWork();
        try {
            // This blocks the calling thread for 300 ms between stop and start. If the sleep is
            // interrupted, the stack trace is printed and startLongWork still runs.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startLongWork();
    }

}
