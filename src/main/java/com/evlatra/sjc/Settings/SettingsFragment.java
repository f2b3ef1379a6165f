/*
 * Shows the app's local settings and a connected device's settings on one preference screen. Local
 * checkboxes mirror AppPref: the refreshColumn methods push stored values into the checkboxes, and
 * onSharedPreferenceChanged writes user toggles back to AppPref. Device operations run as loaders
 * on the host activity's LoaderManager, with this fragment as the callback. A click or a dialog's
 * apply restarts a loader by ID; onCreateLoader shows the shared waiting dialog and builds the
 * matching loader; onLoadFinished closes that dialog and picks a result dialog or toast from the
 * loader's class. Permission grants come back through onPermissionGranted, which reads
 * mPermission_action to resume either the download-location picker or enabling auto download.
 */
package com.evlatra.sjc.Settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evlatra.browserframework.PopDialog.PopDialog;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppLoaderID;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Common.FirebaseAnalysisEvent;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;
import com.evlatra.sjc.Dialog.WaitingDialog;
import com.evlatra.sjc.Enumeration.DeviceInfoType;
import com.evlatra.sjc.Loader.NullLoader;
import com.evlatra.sjc.Loader.settings.GetDirectShareLoader;
import com.evlatra.sjc.Loader.settings.GetInformationLoader;
import com.evlatra.sjc.Loader.settings.GetSavingModeLoader;
import com.evlatra.sjc.Loader.settings.LoginLoader;
import com.evlatra.sjc.Loader.settings.PowerOffLoader;
import com.evlatra.sjc.Loader.settings.SetDirectShareLoader;
import com.evlatra.sjc.Loader.settings.SetSavingModeLoader;
import com.evlatra.sjc.Loader.settings.SetSecurityLoader;
import com.evlatra.sjc.Permission.PermissionHandle;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Settings.dialog.DirectShareDialog;
import com.evlatra.sjc.Settings.dialog.InformationDialog;
import com.evlatra.sjc.Settings.dialog.LoginDialog;
import com.evlatra.sjc.Settings.dialog.SavingModeDialog;
import com.evlatra.sjc.Settings.dialog.SecurityDialog;
import com.evlatra.sjc.Utils.AppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the SharedPreferences listener and as the Boolean loader callback, so every loader
 * restarted here reports a single success flag back to onLoadFinished.
 */
public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        LoaderManager.LoaderCallbacks<Boolean> {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Set in onAttach, with onCreate as a fallback. It is cast to AppCompatActivity wherever a
     * LoaderManager is fetched, so the host must be an AppCompatActivity or those casts throw
     * ClassCastException.
     */
    private Context mContext;
    /**
     * Created lazily and shared by all loaders. While it is showing, it also works as a busy flag
     * that makes onCreateLoader refuse new work.
     */
    private ProgressDialog mWaitingDialog;
    /**
     * ID of the last real loader built in onCreateLoader. The waiting dialog's cancel listener
     * destroys the loader with this ID.
     */
    private int mLoaderID;

    /**
     * Cached so the entry can be added back after removal, since findPreference no longer finds it
     * once it has left the screen.
     */
    private Preference mWiFiSDSettings;
    /**
     * Holds one of the two action constants below (0 = open the locate activity, 1 = enable auto
     * download). onPermissionGranted uses it to decide what to resume.
     */
    private int mPermission_action = 0;
    private int permission_action_startActivity = 0;
    private int permission_action_setAutoDownload = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The refresh calls below overwrite the checkbox states with the AppPref values, so the
        // screen shows AppPref rather than the XML defaults.
        super.onCreate(savedInstanceState);

        // onAttach normally runs first and sets the context; this only covers the case where it
        // has not.
        if (mContext == null) {
            mContext = getActivity();
        }

        addPreferencesFromResource(R.xml.preference_settings);
        getPreferenceManager().setSharedPreferencesName(getString(R.string.pref_name));
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        // These run before the listener is registered. Otherwise a setChecked that changes a
        // stored value would fire onSharedPreferenceChanged, and for auto download that means a
        // permission request during startup.
        refreshColumnRAWThumbnail();
        refreshColumnAutoDownload();
        refreshColumnShowFilename();
        refreshColumnDownloadLocation();
        refreshColumnCacheUseSize();

        // register listener for preference change
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // set device name
        findPreference(getString(R.string.pref_setting)).setTitle(AppUtil.getDeviceName());

        // hide the WiFi SD settings when the device is disconnected
        if (AppApplication.getInstance().getSrcInfo().isDisconnect())
            setWifiSDSettingsVisible(false);

        // auto login
        if (AppPref.getAutoLogin(mContext)) {
            // Stored credentials are sent under the same "username" and "password" keys that the
            // LOGIN case of onCreateLoader reads.
            String username = AppPref.getLoginUserName(mContext);
            String password = AppPref.getLoginPassword(mContext);

            Bundle bundle = new Bundle();
            bundle.putString("username", username);
            bundle.putString("password", password);

            // Keeps the flag set while the attempt runs; a failed login in onLoadFinished clears
            // it, so the next onCreate will not retry.
            AppPref.setAutoLogin(mContext, true);
            // restartLoader replaces any earlier LOGIN loader, and forceLoad starts the request
            // straight away.
            LoaderManager.getInstance((AppCompatActivity) mContext).restartLoader(
                    AppLoaderID.LOGIN, bundle, this).forceLoad();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Prefers the context passed in, and falls back to the activity only when that context is
        // null.
        if (context != null) {
            mContext = context;
        } else if (getActivity() != null) {
            mContext = getActivity();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so the fragment stops getting preference callbacks
        // once it is destroyed.
        super.onDestroy();
        // unregister the preference change listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w(TAG, "onActivityResult");

        // Only an OK result from the locate activity is handled; the chosen directory comes back
        // under "path", the same key used to send the starting directory.
        if (requestCode == FileActionLocateActivity.REQUEST_CODE &&
                resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (null == bundle) {
                return;
            }
            String p = bundle.getString("path");
            AppPref.setDownloadPath(mContext, p);
            // Refreshes the summary so the row shows the newly stored path.
            refreshColumnDownloadLocation();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // Branches above the final else work without a device login. Every key reaching the final
        // else, including any key not listed, first needs one.
        if (key.equals(getString(R.string.pref_download_location))) {
            // Without read permission the click is not consumed. Once permission is granted,
            // onPermissionGranted opens the locate activity because mPermission_action is set to
            // startActivity here.
            mPermission_action = permission_action_startActivity;
            if ((getActivity() == null) || !PermissionHandle.requestReadPermission(getActivity()))
                return false;
            else {
                // Reached only when requestReadPermission returned true; the method checks the
                // permission again itself.
                startDownloadLocateActivity();
            }

        } else if (key.equals(getString(R.string.pref_cache_clean))) {
            showCleanCacheDialog();

        } else if (key.equals(getString(R.string.pref_about))) {
            startAboutActivity();

        } else if (key.equals(getString(R.string.pref_information))) {
            // Device information is fetched without a login check. onLoadFinished shows it in
            // InformationDialog.
            LoaderManager.getInstance((AppCompatActivity) mContext).restartLoader(
                    AppLoaderID.SETTINGS_GET_INFORMATION, null, this).forceLoad();
        } else if (key.equals(getString(R.string.pref_raw_thumbnail))) {
            // handled by onSharedPreferenceChanged

        } else if (key.equals(getString(R.string.pref_auto_download))) {
            // handled by onSharedPreferenceChanged

        } else if (key.equals(getString(R.string.pref_show_filename))) {
            // handled by onSharedPreferenceChanged

        } else {
            // if the device is not logged-in, we have to do login first
            if (AppApplication.getInstance().getLoginInfo().isLogined() == false) {
                // The click is dropped after the dialog opens. Once the login succeeds, the user
                // has to tap the entry again.
                showLoginDialog();
                return false;
            }

            if (key.equals(getString(R.string.pref_direct_share))) {
                LoaderManager.getInstance((AppCompatActivity) mContext).restartLoader(
                        AppLoaderID.SETTINGS_GET_DIRECT_SHARE, null, this).forceLoad();

            } else if (key.equals(getString(R.string.pref_security))) {
                showSecurityDialog();

            } else if (key.equals(getString(R.string.pref_power_saving_mode))) {
                LoaderManager.getInstance((AppCompatActivity) mContext).restartLoader(
                        AppLoaderID.SETTINGS_GET_SAVING_MODE, null, this).forceLoad();

            } else if (key.equals(getString(R.string.pref_power_off))) {
                showPowerOffDialog();
            }

        }

        // Every handled path falls through to the default handling, which returns its own result.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // listen to the preference change of raw thumbnail
        if (key.equals(getString(R.string.pref_raw_thumbnail))) {
            // Falls back to true if the key is missing. The same default is used for the other two
            // checkboxes.
            boolean rawThumbNail = sharedPreferences.getBoolean(getString(R.string.pref_raw_thumbnail), true);
            AppPref.setRawThumbNail(mContext, rawThumbNail);
        } else if (key.equals(getString(R.string.pref_auto_download))) {
            // Set before the permission request so that a later grant in onPermissionGranted turns
            // auto download on instead of opening the picker.
            mPermission_action = permission_action_setAutoDownload;
            if ((getActivity() == null) || !PermissionHandle.requestReadPermission(getActivity())) {
                // Without permission the stored value is forced to false and the checkbox is
                // reverted to match. The revert can fire this listener once more, and it stops
                // once the stored value is already false.
                AppPref.setAutoDownload(mContext, false);
                refreshColumnAutoDownload();
                return;
            } else
                AppPref.setAutoDownload(mContext,
                        sharedPreferences.getBoolean(getString(R.string.pref_auto_download), true));

        } else if (key.equals(getString(R.string.pref_show_filename))) {
            AppPref.setShowFilename(mContext,
                    sharedPreferences.getBoolean(getString(R.string.pref_show_filename), true));

        }
    }

    /**
     * The summary shows the raw stored path, even when getDownloadLocation would fall back to
     * ROOT_LOCAL for it.
     */
    private void refreshColumnDownloadLocation() {
        String path = AppPref.getDownloadPath(mContext);
        Preference download = findPreference(getString(R.string.pref_download_location));
        download.setSummary(path);
    }

    /**
     * Shows the image cache's current size, for example "Used: " followed by AppUtil.getByte's
     * formatting of the byte count.
     */
    private void refreshColumnCacheUseSize() {
        Preference cacheUseSize;
        long usedSize;
        cacheUseSize = findPreference(getString(R.string.pref_cache_clean));
        usedSize = AppApplication.getInstance().getImageCache().getSize();
        cacheUseSize.setSummary(getString(R.string.used) + ": " + AppUtil.getByte(usedSize));
    }

    /**
     * Shows no confirmation; it cleans the image cache at once and then empties the shoot-and-view
     * event list.
     */
    private void showCleanCacheDialog() {
        cleanCache();

        // clear timer cache
        AppApplication.getInstance().getShootAndViewEvent().clear();
    }

    /**
     * The summary is refreshed after cleaning so it shows the new size, and then an analytics
     * event records a successful clear.
     */
    private void cleanCache() {
        AppApplication.getInstance().getImageCache().cleanCache();
        Toast.makeText(mContext, R.string.msg_cache_cleared, Toast.LENGTH_SHORT).show();
        refreshColumnCacheUseSize();

        // firebase
        FirebaseAnalysisFactory.getInstance(mContext).sendEvent(FirebaseAnalysisEvent.Cache.rawValue,
                FirebaseAnalysisEvent.Cache.key.clear, FirebaseAnalysisEvent.Cache.value.success);
    }

    /**
     * The cast assumes the XML declares this key as a CheckBoxPreference; the other two refresh
     * methods assume the same for their keys.
     */
    private void refreshColumnRAWThumbnail() {
        String key = getString(R.string.pref_raw_thumbnail);
        boolean rawThumbNail = AppPref.getRawThumbNail(mContext);
        CheckBoxPreference rawThumbnailCheckbox = (CheckBoxPreference) findPreference(key);
        rawThumbnailCheckbox.setChecked(rawThumbNail);
    }

    private void refreshColumnAutoDownload() {
        String key = getString(R.string.pref_auto_download);
        boolean autoDownload = AppPref.getAutoDownload(mContext);
        CheckBoxPreference autoDownloadCheckbox = (CheckBoxPreference) findPreference(key);
        autoDownloadCheckbox.setChecked(autoDownload);
    }

    private void refreshColumnShowFilename() {
        String key = getString(R.string.pref_show_filename);
        boolean show = AppPref.getShowFilename(mContext);
        CheckBoxPreference showFilenameCheckbox = (CheckBoxPreference) findPreference(key);
        showFilenameCheckbox.setChecked(show);

    }

    /**
     * Returns quietly when the fragment is not attached to an activity.
     */
    private void startAboutActivity() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    /**
     * The cancel listener reads mLoaderID only when the dialog is cancelled, so it targets
     * whichever loader was created last.
     */
    private void initWaitingDialog() {
        mWaitingDialog = new WaitingDialog(mContext);
        mWaitingDialog.setMessage(getString(R.string.msg_connect_to_device));
        mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Destroys the loader whose id was last recorded in onCreateLoader, on the
                // activity's LoaderManager that runs it.
                LoaderManager.getInstance((AppCompatActivity) mContext).destroyLoader(mLoaderID);
            }
        });
    }

    /**
     * Reuses one dialog instance for the fragment's lifetime.
     */
    protected void showWaitingDialog() {
        if (mWaitingDialog == null) {
            initWaitingDialog();
        }
        mWaitingDialog.show();
    }

    /**
     * Safe to call when no dialog exists or it is already hidden; onLoadFinished calls it for
     * every loader type.
     */
    protected void closeWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // A showing dialog means a request is already running. This one gets a NullLoader instead,
        // and mLoaderID still points at the running loader.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            return new NullLoader(mContext);
        }
        showWaitingDialog();

        // Recorded after the dialog is shown so a cancel destroys this loader.
        mLoaderID = id;
        switch (id) {
            case AppLoaderID.LOGIN: { // login
                // The bundle keys must match the callers, the auto-login path in onCreate and
                // showLoginDialog. The GET cases get null args and never read them.
                String username = args.getString("username");
                String password = args.getString("password");
                return new LoginLoader(mContext, username, password);
            }
            case AppLoaderID.SETTINGS_GET_DIRECT_SHARE: { // get direct share
                return new GetDirectShareLoader(mContext);
            }
            case AppLoaderID.SETTINGS_SET_DIRECT_SHARE: { // change direct share
                String ssid = args.getString("ssid");
                String key = args.getString("key");
                return new SetDirectShareLoader(mContext, ssid, key);
            }
            case AppLoaderID.SETTINGS_SET_SECURITY: { // change security
                String username = args.getString("username");
                String password = args.getString("password");
                return new SetSecurityLoader(mContext, username, password);
            }
            case AppLoaderID.SETTINGS_GET_INFORMATION: { // information
                return new GetInformationLoader(mContext);
            }
            case AppLoaderID.SETTINGS_GET_SAVING_MODE: { // get power saving mode
                return new GetSavingModeLoader(mContext);
            }
            case AppLoaderID.SETTINGS_SET_SAVING_MODE: { // change power saving mode
                // getInt gives 0 when "seconds" is absent.
                int seconds = args.getInt("seconds");
                return new SetSavingModeLoader(mContext, seconds);
            }
            case AppLoaderID.SETTINGS_SET_POWER_OFF: { // power off
                return new PowerOffLoader(mContext);
            }
            // Unknown IDs still get a loader, so the Loader return value is never null.
            default: {
                return new NullLoader(mContext);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        // Runs first for every loader, including NullLoader results.
        closeWaitingDialog();

        // Results are told apart by loader class, not ID, so each branch can cast the loader to
        // read its payload.
        if (loader instanceof LoginLoader) {
            if (success) {
                // Marks the app as logged in, which lets the device-only clicks in
                // onPreferenceTreeClick get past the login check.
                AppApplication.getInstance().getLoginInfo().login();
                Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();

                // firebase
                FirebaseAnalysisFactory.getInstance(mContext).sendEvent(FirebaseAnalysisEvent.Login.rawValue,
                        FirebaseAnalysisEvent.Login.key.result, FirebaseAnalysisEvent.Login.value.success);
            } else {
                // On failure the app logs out and auto login is turned off, so stored credentials
                // are not tried again on the next onCreate.
                AppApplication.getInstance().getLoginInfo().logout();
                Toast.makeText(mContext, getString(R.string.msg_login_fail), Toast.LENGTH_SHORT).show();

                // firebase
                FirebaseAnalysisFactory.getInstance(mContext).sendEvent(FirebaseAnalysisEvent.Login.rawValue,
                        FirebaseAnalysisEvent.Login.key.result, FirebaseAnalysisEvent.Login.value.fail);

                // set auto login to false
                AppPref.setAutoLogin(mContext, false);
            }

        } else if (loader instanceof GetDirectShareLoader) {
            // A failed fetch only shows a connectivity toast.
            if (success) showDirectShareDialog(((GetDirectShareLoader) loader).getList());
            else Toast.makeText(mContext, R.string.msg_check_internet, Toast.LENGTH_SHORT).show();

        } else if (loader instanceof SetDirectShareLoader || loader instanceof SetSecurityLoader
                || loader instanceof SetSavingModeLoader) {
            // The three set loaders share one toast that only says whether the change worked.
            String msg = success ? getString(R.string.msg_config_ok) : getString(R.string.msg_config_err);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

        } else if (loader instanceof GetInformationLoader) {
            if (success) showInfoDialog(((GetInformationLoader) loader).getInfoMap());
            else Toast.makeText(mContext, R.string.msg_check_internet, Toast.LENGTH_SHORT).show();

        } else if (loader instanceof GetSavingModeLoader) {
            // The current timeout in seconds is used to fill the saving-mode dialog.
            if (success) showSavingModeDialog(((GetSavingModeLoader) loader).getSeconds());
            else Toast.makeText(mContext, R.string.msg_check_internet, Toast.LENGTH_SHORT).show();

        } else if (loader instanceof PowerOffLoader) {
            // On success the toast says the device's WiFi was closed; on failure it gives the
            // generic config error.
            String msg = success ? getString(R.string.msg_wifi_has_been_closed) : getString(R.string.msg_config_err);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nothing to release, since no loader data is kept outside onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    public void setWifiSDSettingsVisible(boolean visible) {
        // Does nothing before the fragment is attached.
        if (mContext == null) return;

        if (mWiFiSDSettings == null)
            mWiFiSDSettings = findPreference(getString(R.string.pref_wifisd_settings));
        // Needs the cached reference because findPreference cannot find the entry after it has
        // been removed.
        if (mWiFiSDSettings != null)
            if (visible) getPreferenceScreen().addPreference(mWiFiSDSettings);
            else getPreferenceScreen().removePreference(mWiFiSDSettings);

    }

    protected void startDownloadLocateActivity() {
        // The picker opens only when requestReadPermission returns true; otherwise nothing happens
        // here, and onPermissionGranted can call this again later.
        if ((getActivity() != null) && PermissionHandle.requestReadPermission(getActivity())) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("path", getDownloadLocation());
            intent.setClass(getActivity(), FileActionLocateActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, FileActionLocateActivity.REQUEST_CODE);
        }
    }

    /**
     * Falls back to ROOT_LOCAL when the stored path does not exist or listFiles returns null. For
     * example, a path that names a plain file rather than a directory returns ROOT_LOCAL.
     */
    private String getDownloadLocation() {
        String p = AppPref.getDownloadPath(mContext);
        File file = new File(p);
        if (!file.exists()) p = AppConst.ROOT_LOCAL;
        else if (file.listFiles() == null) p = AppConst.ROOT_LOCAL;

        return p;
    }

    /**
     * The checkbox choice is saved as the auto-login flag before the attempt runs; onLoadFinished
     * resets it to false if the login fails.
     */
    protected void showLoginDialog() {
        LoginDialog mLoginDialog = new LoginDialog(mContext) {
            @Override
            public void onApply(String username, String password, boolean isChecked) {
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putString("password", password);
                // save the auto login choice
                AppPref.setAutoLogin(SettingsFragment.this.mContext, isChecked);

                LoaderManager.getInstance((AppCompatActivity) SettingsFragment.this.mContext).restartLoader(
                        AppLoaderID.LOGIN, bundle, SettingsFragment.this).forceLoad();
            }
        };
        mLoginDialog.show();

        // Buttons are styled after show(); for an AlertDialog, getButton returns null before the
        // dialog has been shown.
        mLoginDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.c_06));
        mLoginDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.c_06));
    }

    private void showDirectShareDialog(List<String> list) {
        // Expects exactly two entries, the SSID and then the key. Any other size returns without a
        // dialog or a toast.
        if (list.size() != 2) return;
        String ssid = list.get(0);
        String key = list.get(1);
        DirectShareDialog mDirectShareDialog = new DirectShareDialog(mContext, ssid, key) {
            @Override
            public void onApply(String ssid, String key) {
                Bundle bundle = new Bundle();
                bundle.putString("ssid", ssid);
                bundle.putString("key", key);
                // The edited values are sent with SETTINGS_SET_DIRECT_SHARE. The result toast is
                // shown by the shared set-result branch in onLoadFinished.
                LoaderManager.getInstance((AppCompatActivity) SettingsFragment.this.mContext).restartLoader(
                        AppLoaderID.SETTINGS_SET_DIRECT_SHARE, bundle, SettingsFragment.this).forceLoad();
            }
        };
        mDirectShareDialog.show();

        mDirectShareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.c_06));
    }

    /**
     * Applying sends the new credentials through SETTINGS_SET_SECURITY, and the result comes back
     * as the shared config toast.
     */
    private void showSecurityDialog() {
        SecurityDialog mSecurityDialog = new SecurityDialog(mContext) {
            @Override
            public void onApply(String username, String password) {
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putString("password", password);
                LoaderManager.getInstance((AppCompatActivity) SettingsFragment.this.mContext).restartLoader(
                        AppLoaderID.SETTINGS_SET_SECURITY, bundle, SettingsFragment.this).forceLoad();
            }
        };
        mSecurityDialog.show();

        mSecurityDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.c_06));
    }

    /**
     * Shows the device information map from GetInformationLoader as it is; the dialog only has a
     * positive button to style.
     */
    private void showInfoDialog(HashMap<DeviceInfoType, String> map) {
        InformationDialog mInfoDialog = new InformationDialog(mContext, map);
        mInfoDialog.show();

        mInfoDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.c_06));
    }

    /**
     * The dialog opens on the timeout the device reported, and applying sends the chosen value
     * back to the device.
     */
    private void showSavingModeDialog(int seconds) {
        SavingModeDialog savingModeDialog = new SavingModeDialog(mContext, seconds) {
            @Override
            public void onApply(int seconds) {
                Bundle bundle = new Bundle();
                bundle.putInt("seconds", seconds);
                // Sends the chosen timeout under the "seconds" key read by SETTINGS_SET_SAVING_MODE in
                // onCreateLoader.
                LoaderManager.getInstance((AppCompatActivity) SettingsFragment.this.mContext).restartLoader(
                        AppLoaderID.SETTINGS_SET_SAVING_MODE, bundle, SettingsFragment.this).forceLoad();
            }
        };
        savingModeDialog.show();

        savingModeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.c_06));
        savingModeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.c_06));
    }

    private void showPowerOffDialog() {
        // positive button
        Button addBtn = new Button(mContext);
        // The cancel button gets no listener here, so what it does is left to PopDialog.
        Button cancelBtn = new Button(mContext);
        addBtn.setText(R.string.framework_confirm);
        cancelBtn.setText(R.string.framework_cancel);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the power-off loader; onLoadFinished reports the result in a
                // toast.
                LoaderManager.getInstance((AppCompatActivity) mContext).restartLoader(
                        AppLoaderID.SETTINGS_SET_POWER_OFF, null, SettingsFragment.this).forceLoad();
            }
        });

        PopDialog popDialog = new PopDialog(mContext);
        popDialog.setTitle(getString(R.string.power_off));
        popDialog.setMessage(getString(R.string.msg_wifi_off));
        popDialog.setPositiveBtn(addBtn);
        popDialog.setNegativeBtn(cancelBtn);
        popDialog.buildNormalDialog();
        popDialog.show();
    }

    public void onPermissionGranted() {
        // The startActivity branch leaves the action unchanged, since 0 is already the default.
        if (mPermission_action == permission_action_startActivity) {
            startDownloadLocateActivity();
        } else {
            // Stores the setting and updates the checkbox to match the permission the user just
            // granted.
            AppPref.setAutoDownload(mContext, true);
            refreshColumnAutoDownload();
            // The reset comes after the refresh, because the refresh can re-enter
            // onSharedPreferenceChanged, which sets the action to auto download again.
            mPermission_action = permission_action_startActivity;
        }
    }
}
