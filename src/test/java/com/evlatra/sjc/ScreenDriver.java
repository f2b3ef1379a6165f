/*
 * Helpers that work the Robolectric screens as a user would: they tap list rows, press action
 * items and dialog buttons, and type into dialog fields, and they let queued work run. Main-thread
 * work only runs when idle() drains the main looper, so each action ends with idle(), and waitFor
 * alternates idling with sleeps so that loaders' background threads can finish. Lookups that fail
 * throw AssertionError with what was found, so a failed step reads as a test failure.
 */
package com.evlatra.sjc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.evlatra.browserframework.Browser.BrowserFragment;
import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.Viewer.ViewerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

/**
 * Test support: works the screens as a finger would (list rows, action items, dialog buttons and
 * fields) and lets the loaders' threads run.
 */
public final class ScreenDriver {

    private ScreenDriver() {
    }

    public static void idle() {
        // Runs every task queued on the main looper so far, such as posted callbacks and loader
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work run until the condition holds (30 s at most: a launch with no card answering takes 20 s).
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is measured in wall-clock time, because the work being waited on runs on
        // real background threads.
        long end = System.currentTimeMillis() + 30000;
        try {
            idle();
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(50);
                idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The storage permission granted, as by tapping Allow.
     */
    public static void allowStorage() {
        // Both read and write storage are granted on the application, so later checks see
        // permission granted.
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static List<String> titles(BrowserFragment browser) {
        List<String> titles = new ArrayList<>();
        // Before a tab or its list exists, an empty list is returned rather than failing, so
        // waitFor can poll from the start.
        if (browser.getCurrentTab() == null || browser.getCurrentTab().getFileList() == null) return titles;
        for (FileInfo info : browser.getCurrentTab().getFileList()) titles.add(info.title);
        return titles;
    }

    /**
     * Taps (or holds) the list row showing title.
     */
    public static void tap(BrowserFragment browser, String title, boolean hold) {
        RecyclerView list = browser.getCurrentTab().getRecyclerView();
        // The list is given an exact 1080×4000 size and laid out, so that the RecyclerView binds
        // rows. Only rows that fit in those 4000 px exist as children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_title);
            if (text != null && title.contentEquals(text.getText())) {
                if (hold) list.getChildAt(i).performLongClick();
                else list.getChildAt(i).performClick();
                // The click's posted work is run before returning, so the caller sees its effect.
                idle();
                return;
            }
        }
        // The failure lists the titles that were shown, to tell a wrong name from a list that has
        // not loaded yet.
        throw new AssertionError("no row " + title + " in " + titles(browser));
    }

    /**
     * The action bar item (of the toolbar or of an action mode) showing the title.
     */
    public static View actionItem(Activity activity, int title) {
        // The whole decor view is searched, so toolbar items and action-mode items are both found.
        View item = find(activity.getWindow().getDecorView(), activity.getString(title));
        if (item == null) throw new AssertionError("no action item " + activity.getString(title));
        return item;
    }

    /**
     * Depth-first search that returns the first ActionMenuItemView whose text equals the title, or
     * null if there is none.
     */
    private static View find(View view, String title) {
        if (view instanceof ActionMenuItemView && title.contentEquals(((ActionMenuItemView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void click(Dialog dialog, int which) {
        // Both the framework and the AppCompat AlertDialog are handled. Any other Dialog fails on
        // the cast.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /**
     * The page's photo once loaded, else null.
     */
    public static Bitmap photo(ViewerActivity viewer, String path) {
        ViewPager pager = viewer.findViewById(R.id.image_view_pager);
        // The page is looked up by its tag, which is the file path, so null means the page has not
        // been made.
        View page = pager.findViewWithTag(path);
        if (page == null) return null;
        Drawable drawable = ((PhotoView) page.findViewById(R.id.viewer_photo)).getDrawable();
        // Null is returned until the PhotoView holds a BitmapDrawable, which lets callers poll
        // with waitFor.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Types into the dialog's first text field.
     */
    public static void type(Dialog dialog, String text) {
        // The first EditText in a depth-first search of the dialog's views receives the text.
        EditText field = field(dialog.getWindow().getDecorView());
        if (field == null) throw new AssertionError("no field");
        field.setText(text);
    }

    /**
     * Depth-first search that returns the first EditText found, or null if there is none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
