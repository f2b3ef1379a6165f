/*
 * Drives LocalActivity, which browses the photos and videos already saved on the phone, through
 * its list, the viewer it opens, and the parent-folder limit. setUp writes one JPEG and one video
 * into the download folder under the shadowed external storage, then builds the activity and waits
 * until both rows are listed. Taps go through ScreenDriver. Started activities are read from the
 * shadow and built by hand, and their results are fed back with receiveResult, because Robolectric
 * does not chain activities on its own.
 */
package com.evlatra.sjc;

import static com.evlatra.sjc.ScreenDriver.allowStorage;
import static com.evlatra.sjc.ScreenDriver.click;
import static com.evlatra.sjc.ScreenDriver.photo;
import static com.evlatra.sjc.ScreenDriver.tap;
import static com.evlatra.sjc.ScreenDriver.titles;
import static com.evlatra.sjc.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Browser.LocalBrowserFragment;
import com.evlatra.sjc.Permission.PermissionHandle;
import com.evlatra.sjc.Settings.FileActionLocateActivity;
import com.evlatra.sjc.Viewer.ViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

    /**
     * The phone's storage for the whole class: FileProvider keeps the root it first saw.
     */
    @ClassRule
    public static final TemporaryFolder phone = new TemporaryFolder();

    /**
     * Kept so that tearDown can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<LocalActivity> controller;
    private LocalActivity local;
    private LocalBrowserFragment browser;
    private File photo;
    private File video;

    /**
     * Two downloads on a phone still connected to the card, so only the screen makes the source
     * local. (Robolectric's public folders are not under its external storage unless set so.)
     */
    @Before
    public void setUp() throws Exception {
        // Pointing external storage at the class folder puts the download folder under it. That
        // folder is DCIM/WiFiSD, set next in AppPref.
        ShadowEnvironment.setExternalStorageDirectory(phone.getRoot().toPath());
        File dir = new File(phone.getRoot(), "DCIM/WiFiSD");
        AppPref.setDownloadPath(ApplicationProvider.getApplicationContext(), dir.getPath());
        photo = TestJpeg.write(new File(dir, "P1.JPG"), 64, 48);
        video = new File(dir, "V1.MP4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        AppApplication.getInstance().getSrcInfo().connectToServer("127.0.0.1");

        controller = Robolectric.buildActivity(LocalActivity.class).setup();
        local = controller.get();
        browser = (LocalBrowserFragment) local.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The listing loads off the main thread, so the test polls until both files are shown.
        waitFor(() -> titles(browser).size() == 2);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void listsTheDownloadsAndOpensThem() {
        // Both files appear in name order.
        assertEquals(Arrays.asList("P1.JPG", "V1.MP4"), titles(browser));

        ShadowActivity.IntentForResult viewer = openViewer();
        assertEquals(ViewerActivity.REQUEST_CODE, viewer.requestCode);
        assertEquals(photo.getPath(), viewer.intent.getStringExtra("path"));
        // The viewer's list holds only the photo, because the video is left out of path_list.
        assertEquals(Arrays.asList(photo.getPath()), viewer.intent.getStringArrayListExtra("path_list"));

        tap(browser, "V1.MP4", false);
        Intent other = shadowOf(local).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        // A tap on the video starts an outside viewer with a content URI rather than a file path.
        assertEquals("content", other.getData().getScheme());
    }

    @Test
    public void deletingInTheViewerRemovesTheFileAndItsRow() {
        ShadowActivity.IntentForResult request = openViewer();
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, request.intent).setup().get();
        // On this viewer, footer child 0 leads to a confirmation dialog, and its positive button
        // removes the file and finishes the viewer.
        footer(viewer).getChildAt(0).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(viewer::isFinishing);
        assertFalse(photo.exists());

        // The viewer's result is handed back to the browser, which must then reload and drop the
        // deleted row.
        shadowOf(local).receiveResult(request.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        waitFor(() -> titles(browser).equals(Arrays.asList("V1.MP4")));
    }

    @Test
    public void sharingInTheViewerOffersTheFileToOtherApps() {
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, openViewer().intent).setup().get();
        // Footer child 1 starts the share, which asks for storage permission before it goes on.
        footer(viewer).getChildAt(1).performClick();
        // The share waits for the storage grant
        String[] asked = shadowOf(viewer).getLastRequestedPermission().requestedPermissions;
        allowStorage();
        // Answering the request by hand lets the share go ahead and start the chooser.
        viewer.onRequestPermissionsResult(PermissionHandle.REQUEST_READ_PERMISSION, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI from the app's own provider and ends in the photo's
        // name.
        assertEquals("com.evlatra.sjc.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/P1.JPG"));
    }

    @Test
    public void goingUpStopsAtTheDownloadFolderAfterThePickerAndAMove() {
        // The picker is opened on the storage root, which lies above the download folder.
        Intent pick = new Intent(local, FileActionLocateActivity.class).putExtra("path", phone.getRoot().getPath());
        Robolectric.buildActivity(FileActionLocateActivity.class, pick).setup();
        String downloads = photo.getParent();
        // Going up from the download folder must stay there rather than reach the root that the
        // picker was given.
        browser.doLoadParent();
        assertEquals(downloads, browser.getPath());

        File moved = new File(downloads, "Moved");
        moved.mkdirs();
        AppPref.setDownloadPath(local, moved.getPath());
        // Pausing and resuming makes the screen read the changed download path. After that, going
        // up stops at the new folder.
        controller.pause().resume();
        browser.doLoadParent();
        assertEquals(moved.getPath(), browser.getPath());
    }

    @Test
    public void aTurnedPhotoShowsTurnedEachTimeItOpens() throws Exception {
        // The photo is rewritten as 64×48 with an EXIF 90-degree turn, so the shown bitmap must be
        // 48 wide.
        TestJpeg.write(photo, 64, 48, ExifInterface.ORIENTATION_ROTATE_90, "2026:08:01 10:20:30", "TestCam");
        // The viewer is opened twice, so the turn must also be applied on the second open and not
        // only the first.
        for (int i = 0; i < 2; i++) {
            ActivityController<ViewerActivity> viewer = Robolectric.buildActivity(ViewerActivity.class, openViewer().intent).setup();
            waitFor(() -> photo(viewer.get(), photo.getPath()) != null);
            assertEquals(48, photo(viewer.get(), photo.getPath()).getWidth());
            viewer.pause().stop().destroy();
        }
    }

    /**
     * A tap on the photo row starts the viewer for a result, and that request is returned.
     */
    private ShadowActivity.IntentForResult openViewer() {
        tap(browser, "P1.JPG", false);
        return shadowOf(local).getNextStartedActivityForResult();
    }

    private static ViewGroup footer(Activity viewer) {
        return viewer.findViewById(R.id.image_footer);
    }
}
