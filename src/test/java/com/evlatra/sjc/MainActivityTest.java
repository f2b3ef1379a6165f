/*
 * Drives MainActivity against the card from start to finish: the EULA gate, connecting, listing,
 * opening files, downloading from the viewer and in select mode, and the prompts shown when the
 * card or Wi-Fi is gone. fillCard puts two JPEGs and a video in /mnt/sd/DCIM/100TEST once for the
 * class. Each test either starts the screen raw with start() or goes through connected(), which
 * waits until DCIM is listed. The screens run their loaders on other threads, so assertions wait
 * with ScreenDriver.waitFor, and activity results are passed back by hand with returnResult.
 */
package com.evlatra.sjc;

import static com.evlatra.sjc.ScreenDriver.actionItem;
import static com.evlatra.sjc.ScreenDriver.allowStorage;
import static com.evlatra.sjc.ScreenDriver.click;
import static com.evlatra.sjc.ScreenDriver.idle;
import static com.evlatra.sjc.ScreenDriver.tap;
import static com.evlatra.sjc.ScreenDriver.titles;
import static com.evlatra.sjc.ScreenDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.evlatra.browserframework.EULA.EULAFragment;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Browser.RemoteBrowserFragment;
import com.evlatra.sjc.Dialog.NormalDialog;
import com.evlatra.sjc.Dialog.WaitingDialog;
import com.evlatra.sjc.Loader.CardStandInRule;
import com.evlatra.sjc.Permission.PermissionHandle;
import com.evlatra.sjc.Settings.EULAActivity;
import com.evlatra.sjc.Viewer.ViewerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(HttpTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final CardStandInRule card = new CardStandInRule();

    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void fillCard() throws Exception {
        // The card files are written once for the class, so a test that removes one must put it
        // back.
        TestJpeg.write(card.file("/mnt/sd/DCIM/100TEST/A.JPG"), 64, 48);
        TestJpeg.write(card.file("/mnt/sd/DCIM/100TEST/B.JPG"), 64, 48);
        Files.write(card.file("/mnt/sd/DCIM/100TEST/C.MP4").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    @After
    public void tearDown() {
        // Stops the connection checks the screen started.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void eulaComesFirstAgreeingConnectsLeavingCloses() {
        CardStandInRule.phoneOnWifi();

        // EULA agreement is not set here, so the screen must start the EULA page for a result and
        // must not have made loader 0 yet.
        MainActivity main = start();
        ShadowActivity.IntentForResult eula = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EULAActivity.class.getName(), eula.intent.getComponent().getClassName());
        assertNull(LoaderManager.getInstance(main).getLoader(0));

        EULAActivity agree = Robolectric.buildActivity(EULAActivity.class, eula.intent).setup().get();
        // Shown again before its end was reached, the page keeps the agree button greyed
        ((EULAFragment) agree.getFragmentManager().findFragmentById(R.id.fragment_container)).enableAgreeBtn(false);
        assertEquals(agree.getColor(R.color.c_04), ((TextView) agree.findViewById(R.id.agree_btn)).getCurrentTextColor());
        agree.OnAgreeBtnClick();
        returnResult(main, eula, agree);
        assertTrue(AppPref.getIsAgreeEULA(main));
        // After agreeing, the screen shows a WaitingDialog and creates loader 0 to connect.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitingDialog);
        assertNotNull(LoaderManager.getInstance(main).getLoader(0));
        controller.pause().stop().destroy();

        // The agreement is reset and a second screen started to take the other path: leaving the
        // EULA and confirming ends the app.
        AppPref.setIsAgreeEULA(main, false);
        MainActivity again = start();
        eula = shadowOf(again).getNextStartedActivityForResult();
        EULAActivity leave = Robolectric.buildActivity(EULAActivity.class, eula.intent).setup().get();
        leave.onBackPressed();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        returnResult(again, eula, leave);
        assertTrue(again.isFinishing());
    }

    @Test
    public void launchListsTheCardAndBackClimbsToLeaving() {
        MainActivity main = connected();
        RemoteBrowserFragment browser = browser(main);
        // Once the list is shown, the waiting dialog from the launch is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(browser, "100TEST", false);
        // Files in a folder are listed in descending name order.
        waitFor(() -> titles(browser).equals(Arrays.asList("C.MP4", "B.JPG", "A.JPG")));

        main.onBackPressed();
        waitFor(() -> titles(browser).equals(Arrays.asList("100TEST")));
        // At the top of the card, back no longer climbs and instead asks whether to leave the app.
        main.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msq_leave_app), shadowOf(leave).getTitle().toString());
    }

    @Test
    public void photoOpensTheViewerOverTheListedPhotosVideoOpensElsewhere() {
        MainActivity main = connected();
        RemoteBrowserFragment browser = browser(main);
        tap(browser, "100TEST", false);
        waitFor(() -> titles(browser).size() == 3);

        tap(browser, "B.JPG", false);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("/mnt/sd/DCIM/100TEST/B.JPG", viewer.getStringExtra("path"));
        // Only the photos go into path_list, in the order shown (B before A), and the video is
        // left out.
        assertEquals(Arrays.asList("/mnt/sd/DCIM/100TEST/B.JPG", "/mnt/sd/DCIM/100TEST/A.JPG"),
                viewer.getStringArrayListExtra("path_list"));

        tap(browser, "C.MP4", false);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://" + AppApplication.getInstance().getSrcInfo().getIp() + "/sd/DCIM/100TEST/C.MP4",
                video.getData().toString());
    }

    @Test
    public void viewerDownloadsThePhotoShown() throws Exception {
        MainActivity main = connected();
        RemoteBrowserFragment browser = browser(main);
        tap(browser, "100TEST", false);
        waitFor(() -> titles(browser).size() == 3);
        // Storage is granted up front, so the download starts without a permission request.
        allowStorage();

        tap(browser, "A.JPG", false);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup footer = viewer.findViewById(R.id.image_footer);
        // On the remote viewer, footer child 0 leads to a confirmation dialog, and its positive
        // button saves the shown photo.
        footer.getChildAt(0).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        File saved = new File(AppPref.getDownloadPath(main), "A.JPG");
        waitFor(saved::exists);
        assertArrayEquals(Files.readAllBytes(card.file("/mnt/sd/DCIM/100TEST/A.JPG").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void selectModeDownloadsTheSelectionOnceStorageIsAllowed() throws Exception {
        MainActivity main = connected();
        RemoteBrowserFragment browser = browser(main);
        tap(browser, "100TEST", false);
        waitFor(() -> titles(browser).size() == 3);

        // With select mode on, each tap toggles a row into the selection instead of opening it.
        shadowOf(main).clickMenuItem(R.id.action_select_mode);
        tap(browser, "A.JPG", false);
        tap(browser, "C.MP4", false);
        actionItem(main, R.string.download).performClick();

        // Asked for storage first; the download waits for the answer.
        assertEquals(PermissionHandle.REQUEST_READ_PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        allowStorage();
        // One grant is given for every permission requested, however many that is.
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(PermissionHandle.REQUEST_READ_PERMISSION, asked, granted);

        File dir = new File(AppPref.getDownloadPath(main));
        waitFor(() -> new File(dir, "A.JPG").exists() && new File(dir, "C.MP4").exists());
        assertArrayEquals(Files.readAllBytes(card.file("/mnt/sd/DCIM/100TEST/C.MP4").toPath()),
                Files.readAllBytes(new File(dir, "C.MP4").toPath()));
        // B.JPG was not selected, so it must not be downloaded. The selection is cleared once the
        // download is done.
        assertFalse(new File(dir, "B.JPG").exists());
        assertTrue(browser.getCurrentTab().getSelectedFiles().isEmpty());
    }

    @Test
    public void downloadOfAFileGoneFromTheCardEndsInAnError() throws Exception {
        MainActivity main = connected();
        RemoteBrowserFragment browser = browser(main);
        tap(browser, "100TEST", false);
        waitFor(() -> titles(browser).size() == 3);
        allowStorage();
        File gone = card.file("/mnt/sd/DCIM/100TEST/B.JPG");
        byte[] kept = Files.readAllBytes(gone.toPath());

        // B.JPG is held, select mode is clicked, and then the file is deleted on the card, so the
        // download asks for a file that is no longer there.
        tap(browser, "B.JPG", true);
        shadowOf(main).clickMenuItem(R.id.action_select_mode);
        assertTrue(gone.delete());
        try {
            actionItem(main, R.string.download).performClick();
            // The expected toast is the framework error text, a newline, then the download folder.
            String error = main.getString(R.string.framework_error) + "\n" + AppPref.getDownloadPath(main);
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(AppPref.getDownloadPath(main), "B.JPG").exists());
        } finally {
            // B.JPG is put back even on failure, because later tests in the class expect three
            // files in 100TEST.
            Files.write(gone.toPath(), kept);
        }
    }

    @Test
    public void noCardEndsInThePromptWhoseWifiSettingsLeavesIt() throws Exception {
        // The EULA is marked as agreed beforehand so that the launch goes straight to connecting.
        AppPref.setIsAgreeEULA(CardStandInRule.phoneOnWifi(), true);
        card.withoutCard(() -> {
            MainActivity main = start();
            // With no card answering, the connect-fail prompt can take up to the launch timeout,
            // which is why this wait needs the full 30 s.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.msg_connect_fail), shadowOf(ask).getTitle().toString());

            // The neutral button opens the system Wi-Fi settings and closes the prompt.
            click(ask, DialogInterface.BUTTON_NEUTRAL);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
            assertFalse(ask.isShowing());
        });
    }

    @Test
    public void failedPingsCutTheConnectionAndOpenTheWifiPanel() {
        MainActivity main = connected();
        ((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        waitFor(() -> {
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            return asked != null && Settings.Panel.ACTION_WIFI.equals(asked.intent.getAction());
        });
        assertTrue(AppApplication.getInstance().getSrcInfo().isDisconnect());
    }

    // Helpers ========================================================================================

    private MainActivity start() {
        // Setup takes the activity to resumed, and idle runs what it posted to the main thread.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * As a user who agreed earlier starts the app on the card's Wi-Fi: it connects and lists DCIM.
     * The phone has room for downloads (Robolectric's StatFs reports none by default).
     */
    private MainActivity connected() {
        Activity phone = CardStandInRule.phoneOnWifi();
        AppPref.setIsAgreeEULA(phone, true);
        ShadowStatFs.registerStats(AppPref.getDownloadPath(phone), 100000, 100000, 100000);
        MainActivity main = start();
        waitFor(() -> titles(browser(main)).contains("100TEST"));
        return main;
    }

    /**
     * The answered activity's result code and data are delivered to the main screen, and its
     * reaction is then run.
     */
    private static void returnResult(MainActivity main, ShadowActivity.IntentForResult request, Activity answered) {
        shadowOf(main).receiveResult(request.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
        idle();
    }

    private static RemoteBrowserFragment browser(MainActivity main) {
        return (RemoteBrowserFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
