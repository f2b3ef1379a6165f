/*
 * Drives ViewerActivity under HttpTestRunner against card files set up by a class-wide
 * CardStandInRule. Before each test two JPEGs are written, A 64 wide and plain, B 80 wide with
 * camera EXIF, so a width tells which photo was loaded. open() connects a phone activity, switches
 * the source to REMOTE and launches the viewer on B over the list [B, A]. The tests then wait for
 * photo() to find a path, swipe the pager, tap the photo, or follow the footer's info button into
 * ViewerInfoActivity and read its rows as text.
 */
package com.evlatra.sjc.Viewer;

import static com.evlatra.sjc.ScreenDriver.photo;
import static com.evlatra.sjc.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Enumeration.DestMode;
import com.evlatra.sjc.HttpTestRunner;
import com.evlatra.sjc.Loader.CardStandInRule;
import com.evlatra.sjc.R;
import com.evlatra.sjc.TestJpeg;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

@RunWith(HttpTestRunner.class)
public class ViewerActivityTest {

    private static final String A = "/mnt/sd/DCIM/100TEST/A.JPG";
    private static final String B = "/mnt/sd/DCIM/100TEST/B.JPG";

    /**
     * One rule instance serves every test in the class, which JUnit requires to be static.
     */
    @ClassRule
    public static final CardStandInRule card = new CardStandInRule();

    @Before
    public void fillCard() throws Exception {
        // The two widths differ so the width assertions can tell A from B.
        TestJpeg.write(card.file(A), 64, 48);
        withCameraExif(TestJpeg.write(card.file(B), 80, 48));
    }

    @Test
    public void viewerShowsTheTappedPhotoSwipesToTheNextAndTapTogglesFullScreen() {
        ViewerActivity viewer = open();
        assertEquals("B.JPG", viewer.getSupportActionBar().getTitle().toString());
        // B's width is read only once photo(viewer, B) is non-null.
        waitFor(() -> photo(viewer, B) != null);
        assertEquals(80, photo(viewer, B).getWidth());

        ViewPager pager = viewer.findViewById(R.id.image_view_pager);
        // Index 1 of path_list [B, A] is A, so the title follows to A.JPG.
        pager.setCurrentItem(1);
        assertEquals("A.JPG", viewer.getSupportActionBar().getTitle().toString());
        waitFor(() -> photo(viewer, A) != null);
        assertEquals(64, photo(viewer, A).getWidth());

        // Pages are found by their tag, the card path.
        PhotoView view = pager.findViewWithTag(A).findViewById(R.id.viewer_photo);
        // A tap in the middle hides the action bar and a second tap shows it again.
        view.getOnPhotoTapListener().onPhotoTap(view, 0.5f, 0.5f);
        assertFalse(viewer.getSupportActionBar().isShowing());
        view.getOnPhotoTapListener().onPhotoTap(view, 0.5f, 0.5f);
        assertTrue(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void infoListsNameSizeDateAndCamera() {
        ViewerActivity viewer = open();
        waitFor(() -> photo(viewer, B) != null);
        ViewGroup footer = viewer.findViewById(R.id.image_footer);
        // The footer's second child is the button whose click starts the activity read as the next
        // started intent.
        footer.getChildAt(1).performClick();

        Intent intent = shadowOf(viewer).getNextStartedActivity();
        ViewerInfoActivity info = Robolectric.buildActivity(ViewerInfoActivity.class, intent).setup().get();
        View rows = info.findViewById(R.id.infomation_recycler_view);
        // An exact 1080 by 4000 size and a layout pass make the rows' children exist before their
        // text is collected.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        String shown = texts(rows);
        assertTrue(shown, shown.contains("B.JPG"));
        // "KB" is the file size unit; the date and time come from B's EXIF "2026:08:01 12:20:30",
        // and the camera row joins model and make.
        assertTrue(shown, shown.contains("KB"));
        assertTrue(shown, shown.contains("2026/08/01"));
        assertTrue(shown, shown.contains("12:20"));
        assertTrue(shown, shown.contains("TestCam, TestMaker"));
    }

    // Helpers ========================================================================================

    /**
     * The viewer as the list opens it on B.JPG over the card's photos, with room for its cache
     * (Robolectric's StatFs reports none by default).
     */
    private static ViewerActivity open() {
        Activity phone = CardStandInRule.phoneOnWifi();
        CardStandInRule.connect(phone);
        // Set before the activity is built, since setup() runs its creation.
        AppApplication.getInstance().getSrcInfo().setMode(DestMode.REMOTE);
        ShadowStatFs.registerStats(phone.getCacheDir().getParentFile(), 100000, 100000, 100000);
        // "path" picks the page to open on, and "path_list" gives the pager's order, which the
        // swipe test relies on.
        Intent intent = new Intent(phone, ViewerActivity.class)
                .putExtra("path", B)
                .putStringArrayListExtra("path_list", new ArrayList<>(Arrays.asList(B, A)));
        // setup() takes the activity through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
    }

    private static String texts(View view) {
        // A TextView gives its text and a newline; a group joins its children's texts depth-first
        // in child order; any other view gives "".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Date, camera and exposure as a camera writes them (the info's camera row needs all of them).
     */
    private static void withCameraExif(File file) throws Exception {
        ExifInterface exif = new ExifInterface(file.getPath());
        // The info test expects this as 2026/08/01 and 12:20.
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:08:01 12:20:30");
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestMaker");
        exif.setAttribute(ExifInterface.TAG_MODEL, "TestCam");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.008");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, "0/1");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "200");
        // Without saveAttributes the values set above stay in the ExifInterface object and never
        // reach the file.
        exif.saveAttributes();
    }
}
