package com.evlatra.sjc.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evlatra.sjc.ScreenDriver.idle;
import static com.evlatra.sjc.ScreenDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evlatra.browserframework.PopDialog.PopDialog;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.HttpTestRunner;
import com.evlatra.sjc.Loader.CardStandInRule;
import com.evlatra.sjc.Loader.settings.LoginLoader;
import com.evlatra.sjc.Loader.settings.SetSecurityLoader;
import com.evlatra.sjc.MainActivity;
import com.evlatra.sjc.Permission.PermissionHandle;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Settings.dialog.DirectShareDialog;
import com.evlatra.sjc.Settings.dialog.InformationDialog;
import com.evlatra.sjc.Settings.dialog.LoginDialog;
import com.evlatra.sjc.Settings.dialog.SavingModeDialog;
import com.evlatra.sjc.Settings.dialog.SecurityDialog;
import com.evlatra.sjc.Utils.AppUtil;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.time.Duration;

/**
 * Settings as the drawer opens it, after the app has connected to the card stand-in.
 */
@RunWith(HttpTestRunner.class)
public class SettingsActivityTest {

    @ClassRule
    public static final CardStandInRule card = new CardStandInRule();

    /**
     * Both controllers are kept in fields so tearDown can destroy whatever the test opened; either
     * stays null if the test never built it.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<SettingsActivity> settings;

    @BeforeClass
    public static void fillCard() {
        card.file("/mnt/sd/DCIM").mkdirs();
    }

    @After
    public void tearDown() {
        if (settings != null) settings.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void disconnectedTheCardGroupIsHiddenUntilTheCardConnects() {
        SettingsActivity s = openSettings(false);
        // With Wi-Fi off, the card group is missing but About is present; onConnect alone must add
        // the group, without reopening the screen.
        assertNull(fragment(s).findPreference(s.getString(R.string.pref_wifisd_settings)));
        assertNotNull(fragment(s).findPreference(s.getString(R.string.pref_about)));
        s.onConnect();
        assertNotNull(fragment(s).findPreference(s.getString(R.string.pref_wifisd_settings)));
    }

    @Test
    public void informationShowsTheServedDisk() throws Exception {
        SettingsActivity s = openSettings(true);
        assertNotNull(fragment(s).findPreference(s.getString(R.string.pref_wifisd_settings)));

        tap(s, R.string.pref_information);
        Dialog info = awaitDialog(InformationDialog.class);
        // Bytes are divided by 1073741824 (2^30) to give GB, as the dialog shows them; for
        // example, 64424509440 bytes gives 60.0. Free space is compared with a looser 0.1 GB
        // tolerance than capacity.
        assertEquals(card.folder.getRoot().getTotalSpace() / 1073741824.0, gb(info, R.id.info_capacity), 0.01);
        assertEquals(card.folder.getRoot().getUsableSpace() / 1073741824.0, gb(info, R.id.info_free), 0.1);
    }

    @Test
    public void cancellingTheWaitDropsTheRequest() throws Exception {
        SettingsActivity s = openSettings(true);
        SettingsFragment f = fragment(s);
        // A direct performClick with no idle leaves the request pending, so the latest dialog is
        // the one shown while waiting, and cancelling it should drop the request.
        f.findPreference(s.getString(R.string.pref_information)).performClick(f.getPreferenceScreen());
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // A wall-clock pause, with the looper run before and after it, gives a dropped request
        // time to come back; the information dialog must still not appear.
        Thread.sleep(2000);
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof InformationDialog);

        tap(s, R.string.pref_information);
        // A second tap must still open the dialog, which shows the cancel did not block later
        // requests.
        awaitDialog(InformationDialog.class);
    }

    @Test
    public void cardSettingsAskToLogInAndOnlyTheRightPasswordLogsIn() {
        SettingsActivity s = openSettings(true);
        logIn(s, R.string.pref_direct_share, "wrong");
        assertTrue(ShadowToast.showedToast(s.getString(R.string.msg_login_fail)));
        // A wrong password only shows the failure toast and leaves the login state unset.
        assertFalse(AppApplication.getInstance().getLoginInfo().isLogined());

        logIn(s, R.string.pref_direct_share, "admin");
        assertTrue(ShadowToast.showedToast(s.getString(R.string.login_success)));
    }

    @Test
    public void directShareShowsTheCardsNetworkAndChangesIt() {
        SettingsActivity s = openSettings(true);
        logIn(s, R.string.pref_direct_share, "admin");

        tap(s, R.string.pref_direct_share);
        Dialog share = awaitDialog(DirectShareDialog.class);
        assertEquals("WIFISD", text(share, R.id.ssid_edit));
        assertEquals("12345678", text(share, R.id.key_edit));
        ((EditText) share.findViewById(R.id.ssid_edit)).setText("MyCard");
        click(share, AlertDialog.BUTTON_POSITIVE);
        awaitToast(s.getString(R.string.msg_config_ok));

        tap(s, R.string.pref_direct_share);
        share = awaitDialog(DirectShareDialog.class);
        assertEquals("MyCard", text(share, R.id.ssid_edit));
    }

    @Test
    public void securityChangesTheCardsLogin() {
        SettingsActivity s = openSettings(true);
        logIn(s, R.string.pref_security, "admin");
        try {
            tap(s, R.string.pref_security);
            Dialog security = ShadowDialog.getLatestDialog();
            assertTrue(security instanceof SecurityDialog);
            // The positive button starts disabled and is enabled only once both fields are filled
            // with the same text.
            assertFalse(((AlertDialog) security).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            ((EditText) security.findViewById(R.id.password_edit)).setText("s3cret");
            ((EditText) security.findViewById(R.id.confirm_edit)).setText("s3cret");
            click(security, AlertDialog.BUTTON_POSITIVE);
            awaitToast(s.getString(R.string.msg_config_ok));

            assertFalse(new LoginLoader(s, "admin", "admin").loadInBackground());
            assertTrue(new LoginLoader(s, "admin", "s3cret").loadInBackground());
        } finally {
            new SetSecurityLoader(s, "admin", "admin").loadInBackground();
        }
    }

    @Test
    public void savingModeShowsTheCurrentChoiceAndChangesIt() {
        SettingsActivity s = openSettings(true);
        logIn(s, R.string.pref_power_saving_mode, "admin");

        tap(s, R.string.pref_power_saving_mode);
        ListView choices = awaitDialog(SavingModeDialog.class).findViewById(R.id.saving_mode_list);
        assertEquals(s.getString(R.string.saving_mode_never), choices.getItemAtPosition(choices.getCheckedItemPosition()));
        // Position 3 in the list is the ten-minute choice, as the check after reopening confirms
        // with the saving_mode_minutes string for 10.
        int tenMinutes = 3;
        choices.performItemClick(null, tenMinutes, tenMinutes);
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        awaitToast(s.getString(R.string.msg_config_ok));

        tap(s, R.string.pref_power_saving_mode);
        choices = awaitDialog(SavingModeDialog.class).findViewById(R.id.saving_mode_list);
        assertEquals(s.getString(R.string.saving_mode_minutes, 10), choices.getItemAtPosition(choices.getCheckedItemPosition()));
    }

    @Test
    public void powerOffAsksThenSaysTheWifiIsOff() {
        SettingsActivity s = openSettings(true);
        logIn(s, R.string.pref_power_off, "admin");

        tap(s, R.string.pref_power_off);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PopDialog);
        find(ask.getWindow().getDecorView(), s.getString(R.string.framework_confirm)).performClick();
        awaitToast(s.getString(R.string.msg_wifi_has_been_closed));
    }

    @Test
    public void cleanCacheEmptiesTheCacheAndItsSummary() {
        AppApplication.getInstance().getImageCache().putToDisk("/mnt/sd/DCIM/A.JPG", new byte[4096]);
        SettingsActivity s = openSettings(true);
        Preference cache = fragment(s).findPreference(s.getString(R.string.pref_cache_clean));
        // One 4096-byte cache entry, written before Settings opens, makes the summary show
        // something other than zero bytes when the screen is built.
        assertFalse(cache.getSummary().toString().endsWith(AppUtil.getByte(0)));

        tap(s, R.string.pref_cache_clean);
        assertEquals(0, AppApplication.getInstance().getImageCache().getSize());
        // The summary is rebuilt as "<used>: <zero bytes>" right after the tap, without reopening
        // the screen.
        assertEquals(s.getString(R.string.used) + ": " + AppUtil.getByte(0), cache.getSummary());
        assertEquals(s.getString(R.string.msg_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchesStayAsSetAndAutoDownloadWaitsForStorage() {
        SettingsActivity s = openSettings(true);
        tap(s, R.string.pref_raw_thumbnail);
        tap(s, R.string.pref_show_filename);
        tap(s, R.string.pref_auto_download);
        // The auto download box stays unchecked while the read permission is only requested; it
        // becomes checked only after the permission is granted and the result is delivered to the
        // activity.
        assertFalse(checked(s, R.string.pref_auto_download));
        String[] asked = shadowOf(s).getLastRequestedPermission().requestedPermissions;
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).grantPermissions(asked);
        // The permission is granted in the shadow application before the result callback runs, so
        // any check the activity makes there sees the permission.
        s.onRequestPermissionsResult(PermissionHandle.REQUEST_READ_PERMISSION, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(checked(s, R.string.pref_auto_download));

        settings.pause().stop().destroy();
        // Settings is reopened from the same MainActivity. Raw thumbnail and show filename read
        // back false, so the two taps above turned them off from an initial on state, and AppPref
        // agrees with the boxes.
        s = openSettings(main.get());
        assertFalse(checked(s, R.string.pref_raw_thumbnail));
        assertFalse(checked(s, R.string.pref_show_filename));
        assertTrue(checked(s, R.string.pref_auto_download));
        assertFalse(AppPref.getRawThumbNail(s));
        assertFalse(AppPref.getShowFilename(s));
        assertTrue(AppPref.getAutoDownload(s));
    }

    @Test
    public void downloadLocationWaitsForStorageThenOpensTheFolderPicker() {
        SettingsActivity s = openSettings(false);
        // The tap on auto download comes first, so the permission answered below is the one asked
        // for by the download location tap.
        tap(s, R.string.pref_auto_download);
        tap(s, R.string.pref_download_location);
        String[] asked = shadowOf(s).getLastRequestedPermission().requestedPermissions;
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).grantPermissions(asked);
        s.onRequestPermissionsResult(PermissionHandle.REQUEST_READ_PERMISSION, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(FileActionLocateActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Answering that request starts the folder picker but does not switch on auto download,
        // even though the same request code is used.
        assertFalse(checked(s, R.string.pref_auto_download));
    }

    @Test
    public void aboutOpensItsTwoPages() throws Exception {
        SettingsActivity s = openSettings(false);
        tap(s, R.string.pref_about);
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        AboutActivity about = controller.get();
        android.preference.PreferenceFragment list =
                (android.preference.PreferenceFragment) about.getFragmentManager().findFragmentById(R.id.about_frame);

        list.findPreference(about.getString(R.string.pref_about_term_of_use)).performClick(list.getPreferenceScreen());
        idle();
        // The terms page loads the EULA asset with the agree button hidden, since the EULA was
        // already agreed when this page opens.
        assertEquals("file:///android_asset/EULA.html", loaded(about.findViewById(R.id.eula_webview)));
        assertEquals(View.GONE, about.findViewById(R.id.agree_btn).getVisibility());

        about.onBackPressed();
        idle();
        // The list fragment in about_frame is looked up again after back, instead of reusing the
        // earlier reference, because the frame showed the terms page in between.
        list = (android.preference.PreferenceFragment) about.getFragmentManager().findFragmentById(R.id.about_frame);
        list.findPreference(about.getString(R.string.pref_about_license)).performClick(list.getPreferenceScreen());
        idle();
        assertEquals("file:///android_asset/open_source_statement.html", loaded(about.findViewById(R.id.webview)));
        controller.pause().stop().destroy();
    }

    // Helpers ========================================================================================

    /**
     * Starts the app (EULA agreed earlier), connected to the stand-in or with Wi-Fi off, and opens
     * Settings from its drawer.
     */
    private SettingsActivity openSettings(boolean connected) {
        Context phone = ApplicationProvider.getApplicationContext();
        if (connected) CardStandInRule.phoneOnWifi();
        else ((WifiManager) phone.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The EULA is marked as agreed so MainActivity goes straight to its normal screen, where
        // the drawer is reachable.
        AppPref.setIsAgreeEULA(phone, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the app reports the card as connected; otherwise Settings could be built
        // before the card group exists.
        if (connected) waitFor(() -> !AppApplication.getInstance().getSrcInfo().isDisconnect());
        return openSettings(main.get());
    }

    private SettingsActivity openSettings(MainActivity from) {
        NavigationView drawer = from.findViewById(R.id.Left_Navigation);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The drawer action may post the start of Settings, so the main looper runs for 300 ms
        // before the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent;
        // Walks the queue of started activities and skips any that are not SettingsActivity; the
        // loop ends with null if Settings was never started, and the assert below then fails.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !SettingsActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("Settings not started", intent);
        // The controller goes into the settings field so tearDown can destroy it and the
        // persistence test can close it by hand.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        return settings.get();
    }

    private static SettingsFragment fragment(SettingsActivity s) {
        return (SettingsFragment) s.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void tap(SettingsActivity s, int key) {
        SettingsFragment f = fragment(s);
        // performClick takes the preference screen, the same path a real tap takes; the idle
        // afterwards lets posted work such as dialogs and loaders start.
        f.findPreference(s.getString(key)).performClick(f.getPreferenceScreen());
        idle();
    }

    private static boolean checked(SettingsActivity s, int key) {
        // The cast means this only works for checkbox preferences; any other key throws
        // ClassCastException.
        return ((CheckBoxPreference) fragment(s).findPreference(s.getString(key))).isChecked();
    }

    /**
     * Taps a setting that needs the card's login while logged out, and answers the login dialog.
     */
    private static void logIn(SettingsActivity s, int key, String password) {
        tap(s, key);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        // The login dialog comes with the user name admin already filled in, so only the password
        // is typed.
        assertEquals("admin", text(login, R.id.name_edit));
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        click(login, AlertDialog.BUTTON_POSITIVE);
        awaitToast(s.getString(password.equals("admin") ? R.string.login_success : R.string.msg_login_fail));
    }

    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        // Requires the dialog to be both of the given type and showing, so an earlier dialog of
        // another type, or one already dismissed, does not end the wait.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void awaitToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The number in a "Label: 1.23 GB" row.
     */
    private static double gb(Dialog dialog, int id) throws Exception {
        String row = text(dialog, id);
        // Takes the text after ": " and removes " GB", then parses it with the default locale's
        // number format. For example, "Free: 1.23 GB" becomes "1.23", which parses to 1.23.
        return NumberFormat.getInstance().parse(row.substring(row.indexOf(": ") + 2).replace(" GB", "")).doubleValue();
    }

    private static String loaded(View webView) {
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Depth-first search for the first Button whose text equals the given text; it returns
        // null if the tree has no such button.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
