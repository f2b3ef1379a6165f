package com.evlatra.sjc.ShootAndView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evlatra.browserframework.Browser.BrowserFragment;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Data.AsyncDrawable;
import com.evlatra.sjc.Excutor.ShootAndViewWork;
import com.evlatra.sjc.Excutor.WorkHandler;
import com.evlatra.sjc.Excutor.WorkSocket;
import com.evlatra.sjc.HttpTestRunner;
import com.evlatra.sjc.Information.ThumbInfo;
import com.evlatra.sjc.Loader.CardStandInRule;
import com.evlatra.sjc.LocalActivity;
import com.evlatra.sjc.R;
import com.evlatra.sjc.ShootAndView.auto.AutoDownloadRoutine;
import com.evlatra.sjc.ShootAndView.auto.AutoHandler;
import com.evlatra.sjc.ShootAndView.gridview.EvenGridItem;
import com.evlatra.sjc.ShootAndView.gridview.EvenGridView;
import com.evlatra.sjc.TestJpeg;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

@RunWith(HttpTestRunner.class)
public class ShootAndViewTest {

    @ClassRule
    public static final CardStandInRule card = new CardStandInRule();

    private static final String DIR = "/mnt/sd/DCIM/100TEST/";

    private ActivityController<ShootAndViewActivity> controller;
    private ViewGroup screen;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // The auto download thread belongs to the process; it ends with the test.
        AppApplication.getInstance().getShootAndViewEvent().onShutDown();
    }

    @Test
    public void newShotsAppearInTheStripTheNewestLargeAndTapsSwitchThem() throws Exception {
        start();
        // Before any shot arrives, the caption shows the prompt to take a picture; the same view
        // later shows the file name.
        assertEquals(text(R.string.msg_please_camera), caption().getText().toString());

        TestJpeg.write(card.file(DIR + "ADD_1.JPG"), 64, 48);
        TestJpeg.write(card.file(DIR + "ADD_2.JPG"), 48, 64);
        // The strip lists the newest first. The wait also needs every thumbnail decoded and the
        // caption on ADD_2, so the large image has been replaced by then.
        waitFor(() -> paths().equals(Arrays.asList(DIR + "ADD_2.JPG", DIR + "ADD_1.JPG")) && thumbsLoaded()
                && "ADD_2.JPG".contentEquals(caption().getText()));
        // ADD_2 was written 48 by 64 and ADD_1 64 by 48, so a height of 64 shows ADD_2 is the one
        // displayed, and 48 after the tap shows ADD_1.
        assertEquals(64, shown().getHeight());

        tap(grid().traverseViews().get(1));
        waitFor(() -> "ADD_1.JPG".contentEquals(caption().getText()));
        assertEquals(48, shown().getHeight());

        PhotoView photo = screen.findViewById(R.id.shoot_image);
        // A tap on the photo hides the strip, caption and toolbar and disables the strip; a second
        // tap shows and enables them again.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertFalse(grid().isEnabled());
        assertEquals(View.GONE, caption().getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.toolbar).getVisibility());
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertTrue(grid().isEnabled());
        assertEquals(View.VISIBLE, caption().getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void removedShotsAreMarkedAndThePlaceholderReturnsWhenAllAreGone() throws Exception {
        start();
        // The placeholder bitmap is kept so identity checks can show when it returns.
        Bitmap placeholder = shown();
        File first = TestJpeg.write(card.file(DIR + "DEL_1.JPG"), 64, 48);
        File second = TestJpeg.write(card.file(DIR + "DEL_2.JPG"), 64, 48);
        waitFor(() -> paths().size() == 2 && "DEL_2.JPG".contentEquals(caption().getText()));

        assertTrue(first.delete());
        // DEL_1 is older, so it sits at position 1; deleting it only marks that cell and leaves
        // the newer shot on screen.
        waitFor(() -> item(1).isDelete());
        assertFalse(item(0).isDelete());
        assertNotSame(placeholder, shown());

        assertTrue(second.delete());
        waitFor(() -> text(R.string.msg_please_camera).contentEquals(caption().getText()));
        // Once every shot is gone, the caption returns to the prompt and the very same placeholder
        // bitmap is shown again.
        assertSame(placeholder, shown());
    }

    @Test
    public void autoDownloadSavesTheNewShotAndItsNotificationOpensDownloads() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AppPref.setAutoDownload(context, true);
        start();

        File shot = TestJpeg.write(card.file(DIR + "AUTO_ON.JPG"), 64, 48);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only after the download finishes, so the saved file can be
        // compared byte for byte right after this.
        waitFor(() -> shadowOf(manager).getNotification(AppConst.REQ_NOTIFY) != null);

        File saved = new File(AppPref.getDownloadPath(context), "AUTO_ON.JPG");
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(saved.toPath()));
        Notification posted = shadowOf(manager).getNotification(AppConst.REQ_NOTIFY);
        // The notification's intent opens LocalActivity with ACTION_ATTACH_DATA and the saved
        // file's absolute path; the test then builds LocalActivity from that same intent.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LocalActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_ATTACH_DATA, tap.getAction());
        assertEquals(saved.getAbsolutePath(), tap.getStringExtra("path"));
        // The strip cell is also marked as downloaded, and the caption stays on the new shot.
        waitFor(() -> item(0).isDownload() && "AUTO_ON.JPG".contentEquals(caption().getText()));

        LocalActivity downloads = Robolectric.buildActivity(LocalActivity.class, tap).setup().get();
        BrowserFragment list = (BrowserFragment) downloads.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> list.getCurrentTab() != null && list.getCurrentTab().getFileList() != null
                && list.getCurrentTab().getFileList().stream().anyMatch(file -> "AUTO_ON.JPG".equals(file.title)));
    }

    @Test
    public void withAutoDownloadOffShotsShowButNothingIsSaved() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        start();

        TestJpeg.write(card.file(DIR + "AUTO_OFF.JPG"), 64, 48);
        waitFor(() -> "AUTO_OFF.JPG".contentEquals(caption().getText()));

        // With the preference left off, the shot is shown but no file, notification or download
        // mark follows.
        assertFalse(new File(AppPref.getDownloadPath(context), "AUTO_OFF.JPG").exists());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(AppConst.REQ_NOTIFY));
        assertFalse(item(0).isDownload());
    }

    @Test
    public void thePushChannelKeepsTheSocketThatConnectedAndHandsOnWhatCameBeforeAClose() throws Exception {
        CardStandInRule.connect(CardStandInRule.phoneOnWifi());
        int nothingThere;
        // Opening and closing a ServerSocket on port 0 yields a port with nothing listening on it.
        try (ServerSocket free = new ServerSocket(0)) {
            nothingThere = free.getLocalPort();
        }
        // A connect to that dead port, followed by connect(), must leave the channel connected, so
        // the socket that was already open is kept.
        WorkSocket.getInstance().connect("127.0.0.1", nothingThere);
        WorkSocket.getInstance().connect();
        assertTrue(WorkSocket.getInstance().isConnected());
        WorkSocket.getInstance().disconnect();

        List<String> added = new ArrayList<>();
        WorkHandler handler = new WorkHandler(null) {
            @Override
            public void sendShootAndViewAdd(String... paths) {
                added.addAll(Arrays.asList(paths));
            }
        };
        // A card that sends one shot and closes the channel
        try (ServerSocket card = new ServerSocket(0)) {
            WorkSocket.getInstance().connect("127.0.0.1", card.getLocalPort());
            try (Socket push = card.accept()) {
                // The fake card sends one frame, '>' then the path then a NUL byte, and the try
                // block closes the socket right after.
                push.getOutputStream().write((">" + DIR + "LAST.JPG\0").getBytes("UTF-8"));
            }
            // Gives the bytes and the close time to reach the client before the work reads the
            // channel.
            Thread.sleep(200);
            // The work runs on the test thread; it must hand on the path that arrived before the
            // close and leave the channel disconnected.
            new ShootAndViewWork(handler).run();
        }
        assertEquals(Arrays.asList(DIR + "LAST.JPG"), added);
        assertFalse(WorkSocket.getInstance().isConnected());
    }

    @Test
    public void autoDownloadOfAShotGoneFromTheCardFails() {
        CardStandInRule.connect(CardStandInRule.phoneOnWifi());
        AutoDownloadRoutine routine = new AutoDownloadRoutine(new AutoHandler(AppApplication.getInstance().getShootAndViewEvent()));
        assertThrows(Exception.class, () -> routine.execute(DIR + "GONE.JPG", AppApplication.getInstance().getSrcInfo().getIp()));
    }

    // Helpers ========================================================================================

    /**
     * Opens Shoot & View as the drawer does, on the card's Wi-Fi: it finds the card and connects
     * the push channel.
     */
    private void start() {
        CardStandInRule.phoneOnWifi();
        // The phone has room for downloads (Robolectric's StatFs reports none by default).
        Context context = ApplicationProvider.getApplicationContext();
        ShadowStatFs.registerStats(AppPref.getDownloadPath(context), 100000, 100000, 100000);
        // The extras mark Shoot & View as the drawer item and point it at the card's DCIM folder.
        Intent intent = new Intent(context, ShootAndViewActivity.class)
                .putExtra("lastSelectedItem", R.id.nav_shoot).putExtra("path", "/mnt/sd/DCIM");
        controller = Robolectric.buildActivity(ShootAndViewActivity.class, intent).setup();
        // Waiting for the push socket makes sure shots written afterwards are pushed to the
        // screen.
        waitFor(() -> WorkSocket.getInstance().isConnected());
        screen = controller.get().findViewById(R.id.container);
    }

    private static String text(int id) {
        return ApplicationProvider.getApplicationContext().getString(id);
    }

    private TextView caption() {
        return screen.findViewById(R.id.pls_take_pic);
    }

    private Bitmap shown() {
        // The cast assumes the image view holds a BitmapDrawable, both for the placeholder and for
        // a shot.
        Drawable drawable = ((ImageView) screen.findViewById(R.id.shoot_image)).getDrawable();
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private EvenGridView grid() {
        for (int i = 0; i < screen.getChildCount(); i++)
            if (screen.getChildAt(i) instanceof EvenGridView) return (EvenGridView) screen.getChildAt(i);
        throw new AssertionError("no strip");
    }

    private ThumbInfo item(int position) {
        return (ThumbInfo) grid().getAdapter().getItem(position);
    }

    /**
     * Paths in the order the strip's views are traversed, which the tests expect to be newest
     * first.
     */
    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (EvenGridItem item : grid().traverseViews()) paths.add(item.getPath());
        return paths;
    }

    private boolean thumbsLoaded() {
        for (EvenGridItem item : grid().traverseViews())
            if (item.getImgView().getDrawable() == null || item.getImgView().getDrawable() instanceof AsyncDrawable) return false;
        return true;
    }

    /**
     * A finger's tap on a cell of the strip.
     */
    private void tap(View cell) {
        EvenGridView grid = grid();
        // x subtracts the strip's horizontal scroll so the touch lands on the cell as drawn; for
        // example, left 200, scroll 120 and width 80 give 120. y takes no scroll into account.
        float x = cell.getLeft() - grid.getScrollX() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point, 50 ms apart, form a tap rather than a drag or a long
        // press.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper along with the clock until the condition holds (30 s at most).
     */
    private static void waitFor(Callable<Boolean> condition) {
        // The deadline uses the wall clock, so each round spends 50 ms of real time and also
        // advances the looper by 50 ms.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
