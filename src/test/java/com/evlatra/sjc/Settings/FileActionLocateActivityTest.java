/*
 * Robolectric tests for the folder picker that Settings opens. setUp builds Pictures/Trip and an
 * empty A.JPG under the local root, starts the activity with the local root as its "path" extra,
 * and waits until the browser fragment lists Pictures. Each test then drives that fragment, the
 * back key or the menu items, and checks the activity's result, the files on disk or the latest
 * toast. tearDown deletes the Pictures tree so every test starts from the same folders.
 */
package com.evlatra.sjc.Settings;

import static com.evlatra.sjc.ScreenDriver.click;
import static com.evlatra.sjc.ScreenDriver.tap;
import static com.evlatra.sjc.ScreenDriver.titles;
import static com.evlatra.sjc.ScreenDriver.type;
import static com.evlatra.sjc.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.Browser.LocalBrowserFragment;
import com.evlatra.sjc.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileActionLocateActivityTest {

    /**
     * Pictures folder under the local root; setUp makes it and tearDown deletes it with everything
     * inside.
     */
    private File pictures;
    private FileActionLocateActivity locate;
    private LocalBrowserFragment browser;

    /**
     * Opened as Settings opens it, on the phone's storage, which holds Pictures/Trip and a photo.
     */
    @Before
    public void setUp() throws Exception {
        pictures = new File(AppConst.ROOT_LOCAL, "Pictures");
        // mkdirs makes Pictures and Trip in one call; A.JPG is a plain file beside Trip, and the
        // tests expect the Pictures listing to be exactly [Trip], so files are left out of it.
        new File(pictures, "Trip").mkdirs();
        new File(pictures, "A.JPG").createNewFile();

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), FileActionLocateActivity.class);
        // The path extra is the local root, so the browser opens there and its first listing holds
        // Pictures.
        intent.putExtra("path", AppConst.ROOT_LOCAL);
        locate = Robolectric.buildActivity(FileActionLocateActivity.class, intent).setup().get();
        browser = (LocalBrowserFragment) locate.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Tests begin only after the first listing arrives, so their taps can find the Pictures
        // row.
        waitFor(() -> titles(browser).contains("Pictures"));
    }

    @After
    public void tearDown() throws Exception {
        FileUtils.deleteDirectory(pictures);
    }

    @Test
    public void walksTheFoldersAndReturnsTheOneShown() {
        tap(browser, "Pictures", false);
        waitFor(() -> titles(browser).equals(Arrays.asList("Trip")));
        tap(browser, "Trip", false);
        waitFor(() -> browser.getPath().equals(new File(pictures, "Trip").getPath()));
        // Back from Trip returns to the Pictures listing, and the choose action then reports
        // Pictures: the result is the folder on screen, not the last one tapped.
        locate.onBackPressed();
        waitFor(() -> titles(browser).equals(Arrays.asList("Trip")));

        shadowOf(locate).clickMenuItem(R.id.file_locate_action_choose);
        assertTrue(locate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(locate).getResultCode());
        assertEquals(pictures.getPath(), shadowOf(locate).getResultIntent().getExtras().getString("path"));
    }

    @Test
    public void backClimbsToTheDeviceListThenLeaves() {
        locate.onBackPressed();
        // From the local root, the first back climbs to the storage root list and leaves the
        // activity open; only the second back finishes it, with RESULT_CANCELED.
        waitFor(() -> browser.getPath().equals(AppConst.Storage_Root_Path));
        assertFalse(locate.isFinishing());
        locate.onBackPressed();
        assertTrue(locate.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(locate).getResultCode());
    }

    @Test
    public void newFolderIsMadeAndListed() {
        tap(browser, "Pictures", false);
        waitFor(() -> titles(browser).equals(Arrays.asList("Trip")));

        newFolder("Party");
        waitFor(() -> titles(browser).equals(Arrays.asList("Party", "Trip")));
        assertTrue(new File(pictures, "Party").isDirectory());
    }

    @Test
    public void anEmptyOrTakenNameIsRefused() {
        tap(browser, "Pictures", false);
        waitFor(() -> titles(browser).equals(Arrays.asList("Trip")));
        String refused = locate.getString(R.string.msg_new_folder_fail);

        newFolder("");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast record keeps the next wait from passing on the toast left by the
        // empty name.
        ShadowToast.reset();
        newFolder("Trip");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Two entries, Trip and A.JPG, show that neither refused name created a folder.
        assertEquals(2, pictures.list().length);
    }

    /**
     * Opens the new-folder dialog from the menu, types the name and presses the positive button;
     * the dialog is taken as the latest one shown, so it must be the one this menu item just
     * opened.
     */
    private void newFolder(String name) {
        shadowOf(locate).clickMenuItem(R.id.file_locate_action_new_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
