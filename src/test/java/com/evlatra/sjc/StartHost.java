/*
 * Runs an Android app interactively from standard input under Robolectric. A reader thread queues
 * input lines, and the main loop either performs one action on the top activity's windows or, when
 * no line is waiting, advances the main looper by the real time that has passed. After each looper
 * step, manage() applies what the app did: it pushes or pops Screens on the shared back stack,
 * delivers results, and collects toasts, notifications and outside intents into events, which the
 * next `show` prints and clears. Actions read the screen through items(), which flattens each
 * window's view tree into Items; `show` prints them and `tap` matches their labels. Any exception,
 * whether from the app, an action or another thread, is kept in crash, which ends the loop and is
 * rethrown.
 */
package com.evlatra.sjc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command's host (start.sh, README "Start"), not part of the app: a stand-in for the phone's touch screen
 * and activity manager. It boots the manifest's launcher activity under Robolectric on a phone whose Wi-Fi is on and
 * connected (DHCP address 127.0.0.2/8, so the app broadcasts to 127.255.255.255) with the app's permissions granted,
 * keeps the app running and answers one user action per line of standard input. It opens the activities the app
 * starts of its own, keeps their back stack and hands results back; intents for other apps are only reported.
 * Not named *Test, so `mvn test` leaves it out.
 */
@RunWith(HttpTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    /**
     * Printed at start and after an unknown action, so it must list the same words as act()'s
     * switch.
     */
    private static final String ACTIONS = "show, tap TEXT, hold TEXT, type N TEXT, back, scroll, swipe left|right|up|down, wait SECONDS, shot FILE.png, quit";

    /** One activity on the back stack, and who started it for which request code. */
    private static class Screen {
        /**
         * Drives this activity's lifecycle; open(), manage() and close() make every pause, stop,
         * restart and resume call through it.
         */
        ActivityController<? extends Activity> controller;
        /**
         * caller is the activity that was on top when this one was opened; manage() delivers a
         * result only if that activity is still directly below.
         */
        Activity activity, caller;
        Intent intent;
        /**
         * -1 means no result is wanted, as for the launcher activity and for anything started just
         * after a notification was tapped.
         */
        int requestCode;
        /**
         * Tracks whether this host last resumed or stopped the activity, so close() and open()
         * know whether a pause and stop are still owed.
         */
        boolean resumed;
    }

    /** One thing on the screen: its line in `show`, the texts `tap` matches, and the view or action a tap reaches. */
    private static class Item {
        /**
         * The text `show` prints for this item, e.g. "[Save]" or "row 2: Alice | Bob".
         */
        String line;
        /**
         * Matched case-insensitively by tap(), first as whole strings, then as parts.
         */
        List<String> labels = new ArrayList<>();
        /**
         * The view that press() touches when no tap action is set.
         */
        View view;
        /**
         * Set for menu and list items; when tap is set, press() runs it instead of sending a
         * touch.
         */
        Runnable tap, hold;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Compared by identity, so each Notification object is reported once.
     */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Filled by the reader thread and polled by run(); a final "quit" is always added when input
     * ends.
     */
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    /**
     * Volatile because the uncaught-exception handler can set it from any thread while the main
     * loop reads it.
     */
    private volatile Throwable crash;
    /**
     * How many of the application's shown toasts have already been turned into events; it indexes
     * getShownToasts().
     */
    private int toasts;
    /**
     * Set by a notification tap and cleared by the next manage(), so activities started in between
     * get requestCode -1 and never receive a result.
     */
    private boolean fromNotification;
    /**
     * Scratch bitmap for step()'s redraws; it only grows and is never read back.
     */
    private Bitmap frame;
    /**
     * When step() last ran, so each step idles the looper by the real time since then.
     */
    private long lastStep = System.nanoTime();

    /**
     * Running the class through JUnitCore lets its runner set up the Robolectric environment; the
     * exit code is 0 only when run() completed without throwing.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Throwable {
        // Keeps the exception from any thread, the last one winning, so the main loop stops at its
        // next check.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        Thread reader = new Thread(() -> {     // the user, who may type while the app runs
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (Exception ignored) {
            }
            // Reached at end of input or on a read error, so the main loop always ends even if the
            // user never types quit.
            input.add("quit");
        });
        // A daemon thread, so a readLine() still blocked does not keep the JVM alive after
        // System.exit or the end of the run.
        reader.setDaemon(true);
        reader.start();

        // A phone with room to spare, whose public folders (DCIM) lie on its external storage.
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        // Public folders such as DCIM now resolve under this directory, the parent of the DCIM
        // folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // StatFs queries for external storage and, on the next line, for the app's data folder
        // report the same large block counts.
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        ShadowStatFs.registerStats(app.getCacheDir().getParentFile(), 100000, 100000, 100000);
        phoneOnWifi();
        PackageManager pm = app.getPackageManager();
        // Every permission the manifest requests is granted; the array is null when the manifest
        // requests none.
        String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        // The package is set so that only this app's launcher activity can resolve.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo main = pm.resolveActivity(launcher, 0);
        if (main == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        // The launcher activity has no caller, and requestCode -1 means no result is expected.
        open(launcher.setClassName(app, main.activityInfo.name), null, -1, main.activityInfo);
        // One second lets the first activity finish its first layout and posted work before the
        // prompt appears.
        run(1.0);
        say("started " + main.activityInfo.name + "; actions: " + ACTIONS);

        // The loop ends when the last activity has finished, when anything crashed, or on quit.
        while (!stack.isEmpty() && crash == null) {
            // The 20 ms timeout keeps the app running between lines: each empty poll performs one
            // step().
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                step();
            } else if (line.equals("quit")) {
                break;
            } else if (!line.isEmpty()) {
                say("> " + line);
                try {
                    // A failing action, such as `wait abc`, is treated like an app crash: it stops
                    // the loop and is rethrown.
                    say(act(line));
                } catch (Throwable e) {
                    crash = e;
                }
                // Half a second after each action lets started activities, toasts and animations
                // show up before the next line is read.
                run(0.5);
            }
        }
        say(crash != null ? "stopped: " + crash + " (stack trace on standard error)" : stack.isEmpty() ? "the app has closed" : "quit");
        // Rethrowing lets JUnit report the failure and main() exit with 1; the remaining
        // activities are closed only when the run ends without a crash.
        if (crash != null) throw crash;
        while (!stack.isEmpty()) close(stack.pop());
    }

    /** The phone is on Wi-Fi, connected, with a DHCP address on loopback. */
    private void phoneOnWifi() {
        // Wi-Fi reports itself enabled, with the DHCP address below.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007F;    // 127.0.0.2, lowest byte first as on Android
        dhcp.netmask = 0x000000FF;      // 255.0.0.0
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi, subtype 0, available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Network network = ShadowNetwork.newInstance(1);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Robolectric's default networks are removed, so the Wi-Fi network added next is the only
        // one listed and also the active one.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(network, info);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * The first word picks the action and the rest is its argument; for "tap  Save  as", arg is
     * "Save  as" after the single split.
     */
    private String act(String line) throws Exception {
        String[] word = line.split("\\s+", 2);
        String arg = word.length > 1 ? word[1] : "";
        List<View> windows = windows();
        // The top window is the last one: the newest dialog or popup if there is one, otherwise
        // the activity's decor view.
        View top = windows.get(windows.size() - 1);
        switch (word[0]) {
            case "show":
                return show(windows);
            case "tap":
            case "hold":
                return tap(top, arg, word[0].equals("hold"));
            case "type":
                // "type 2 hello world" gives n = 2 and the text "hello world"; without a text, the
                // field is emptied.
                String[] a = arg.split(" ", 2);
                List<EditText> fields = new ArrayList<>();
                // Fields are counted across all windows in the same order show() numbers them, so
                // `type N` reaches the field that show labels "field N".
                for (View window : windows) for (Item item : items(window)) if (item.view instanceof EditText) fields.add((EditText) item.view);
                // A non-number here throws NumberFormatException, which the main loop records as a
                // crash.
                int n = Integer.parseInt(a[0]);
                if (n < 1 || n > fields.size()) return "no field " + n + " (" + fields.size() + " on screen)";
                // Focus is moved first, as a finger on the field would do, so focus listeners run
                // before the text changes.
                fields.get(n - 1).requestFocus();
                fields.get(n - 1).setText(a.length > 1 ? a[1] : "");
                return "ok";
            case "back":
                // Down and up are both sent to the top window, so an open dialog receives back
                // before the activity; the action counts as handled if either event was consumed.
                boolean handled = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                handled |= top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return handled ? "ok" : "back did nothing";
            case "scroll":
                return scroll(top);
            case "swipe":   // left, right, up or down: a finger's quick move across the middle of the window
                // Only left, right, up and down move the finger; any other word yields dx = dy =
                // 0, six touches at the window's middle.
                float w = top.getWidth(), h = top.getHeight(), dx = arg.equals("left") ? -0.3f : arg.equals("right") ? 0.3f : 0;
                float dy = arg.equals("up") ? -0.3f : arg.equals("down") ? 0.3f : 0;
                float[] xy = new float[12];
                for (int i = 0; i < 6; i++) {
                    // For left, dx = -0.3, so x runs from 0.8w to 0.2w in six evenly spaced points
                    // (0.8, 0.68, … 0.2); right runs the other way.
                    xy[2 * i] = w * (0.5f - dx + 2 * dx * i / 5);
                    xy[2 * i + 1] = h * (0.5f - dy + 2 * dy * i / 5);
                }
                // The lift follows right after the moves; see touch() for their timestamps.
                touch(top, 0, xy);
                return "ok";
            case "wait":
                // Lets the app run for the given seconds; a non-number throws and is treated as a
                // crash.
                run(Double.parseDouble(arg));
                return "ok";
            case "shot":
                return shot(windows, arg);
        }
        return "unknown action; actions: " + ACTIONS;
    }

    /** The top activity's windows: its own first, then its dialogs and popups in the order they were added. */
    private List<View> windows() {
        Activity activity = stack.peek().activity;
        List<View> windows = new ArrayList<>(Collections.singletonList(activity.getWindow().getDecorView()));
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = root.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            // The decor view is already first; hidden and detached roots are skipped, so closed
            // popups do not show.
            if (context == activity && root != windows.get(0) && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                windows.add(root);
            }
        }
        return windows;
    }

    /**
     * Lists what the user would see, then every event recorded since the previous `show`.
     */
    private String show(List<View> windows) {
        StringBuilder out = new StringBuilder("screen: " + stack.peek().activity.getClass().getSimpleName() + "\n");
        int field = 0;
        for (View window : windows) {
            if (window != windows.get(0)) out.append("window:\n");
            for (Item item : items(window)) {
                // Fields are numbered across all windows by a running counter, matching the
                // numbers that act()'s `type` uses.
                out.append("  ").append(item.view instanceof EditText ? "field " + ++field + ": " : "").append(item.line).append('\n');
            }
        }
        for (String event : events) out.append(event).append('\n');
        // Events are cleared here, so each one is printed by exactly one `show`.
        events.clear();
        return out.append("ok").toString();
    }

    /** What the user sees in a window, in drawing order. */
    private List<Item> items(View window) {
        List<Item> items = new ArrayList<>();
        collect(window, items);
        return items;
    }

    private void collect(View view, List<Item> items) {
        // A view that is laid out but has no visible part (scrolled off or clipped) is skipped;
        // one with zero width has not been laid out and is still walked.
        if (!view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) return;
        if (view instanceof NavigationView || view instanceof ActionMenuView) {
            // Drawer items, and the items of the toolbar's options menu or of an action mode, shown or in the overflow
            Menu menu = view instanceof NavigationView ? ((NavigationView) view).getMenu() : ((ActionMenuView) view).getMenu();
            String kind = view instanceof NavigationView ? "drawer: " : "menu: ";
            // Tapping a menu item performs its action through the menu itself, as a click on it
            // would; submenus appear flattened.
            for (MenuItem m : menuItems(menu)) add(items, kind + m.getTitle(), m.getTitle()).tap = () -> menu.performIdentifierAction(m.getItemId(), 0);
        } else if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                int at = i;
                View row = i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition()
                        ? list.getChildAt(i - list.getFirstVisiblePosition()) : list.getAdapter().getView(i, null, list);
                Item item = row(items, row);
                // performItemClick runs the list's item-click listener with the row's adapter id.
                item.tap = () -> list.performItemClick(row, at, list.getItemIdAtPosition(at));
                // Hold calls the long-click listener directly, if one is set, instead of waiting
                // out a touch.
                item.hold = () -> {
                    if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, row, at, at);
                };
            }
        } else if (view instanceof RecyclerView) {
            // Only rows the RecyclerView has laid out are listed; they get no tap action, so
            // press() touches them on screen.
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) row(items, ((RecyclerView) view).getChildAt(i));
        } else if (view instanceof WebView) {
            // No label is given, so tap never matches a web view; the line only reports the last
            // loaded URL.
            add(items, "web page: " + shadowOf((WebView) view).getLastLoadedUrl()).view = view;
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            // Shown as its quoted text plus the hint in parentheses; fields have no labels and are
            // reached with `type N`.
            add(items, "\"" + field.getText() + "\"" + (field.getHint() != null ? " (" + field.getHint() + ")" : "")).view = view;
        } else if (view instanceof TextView || view instanceof ImageView || (view.hasOnClickListeners() && view.getContentDescription() != null)) {
            // A clickable layout contributes only its content description, not its children's
            // texts; leaf views contribute their own text or picture.
            List<String> texts = view instanceof ViewGroup ? new ArrayList<>() : texts(view, new ArrayList<>());
            if (view.getContentDescription() != null) texts.add(0, view.getContentDescription().toString());
            // Toolbar title text views are skipped, because the toolbar's "title:" line already
            // shows the title.
            if (texts.isEmpty() || (view.getParent() instanceof Toolbar && texts.get(0).equals(String.valueOf(((Toolbar) view.getParent()).getTitle())))) return;
            // Brackets mark views with a click listener, e.g. "[Save]"; a disabled one reads
            // "[Save] (disabled)".
            String line = view.hasOnClickListeners() ? "[" + texts.get(0) + "]" : texts.get(0);
            Item item = add(items, line + (view.isEnabled() ? "" : " (disabled)"), texts.get(0));
            item.labels.addAll(texts);
            item.view = view;
        } else if (view instanceof ViewGroup) {
            // The toolbar title comes before the toolbar's buttons and menu.
            if (view instanceof Toolbar) add(items, "title: " + ((Toolbar) view).getTitle());
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), items);
        }
    }

    /** A list row, numbered: tapped by "row N" or by any of its texts. */
    private Item row(List<Item> items, View row) {
        int n = 1;
        // Numbering continues across lists in the same window: with two rows already listed, this
        // one is "row 3".
        for (Item item : items) if (item.line.startsWith("row ")) n++;
        List<String> texts = texts(row, new ArrayList<>());
        // The detached Item lets callers still set tap and hold without anything being listed.
        if (texts.isEmpty()) return new Item();     // an empty row (a list's footer) is not shown
        // E.g. "row 3: Alice | {avatar}", tappable as "row 3", "Alice" or "{avatar}".
        Item item = add(items, "row " + n + ": " + String.join(" | ", texts), "row " + n);
        item.labels.addAll(texts);
        item.view = row;
        return item;
    }

    /**
     * Each label must be non-null, since toString() is called on it.
     */
    private static Item add(List<Item> items, String line, CharSequence... labels) {
        Item item = new Item();
        item.line = line;
        for (CharSequence label : labels) item.labels.add(label.toString());
        items.add(item);
        return item;
    }

    /**
     * Items with submenus are replaced by their submenu's items; hidden and untitled items are
     * left out.
     */
    private static List<MenuItem> menuItems(Menu menu) {
        List<MenuItem> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) out.addAll(menuItems(item.getSubMenu()));
            else if (item.isVisible() && item.getTitle() != null && item.getTitle().length() > 0) out.add(item);
        }
        return out;
    }

    /** Texts and pictures under a view: {name} for a drawable resource, {picture WxH} for a bitmap made at run time. */
    private List<String> texts(View view, List<String> out) {
        // Both INVISIBLE and GONE views, and everything under them, add nothing.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Check boxes and switches are listed even without text, so their state still shows.
        if (view instanceof CompoundButton || (view instanceof TextView && ((TextView) view).getText().length() > 0)) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            // A checked switch reads "[x] Wi-Fi"; line breaks with surrounding spaces become " /
            // ", so "Name\n  Age" reads "Name / Age".
            out.add((state + ((TextView) view).getText().toString().trim().replaceAll("\\s*\n\\s*", " / ")).trim());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable d = ((ImageView) view).getDrawable();
            int res = -1;
            try {
                res = shadowOf(d).getCreatedFromResId();
            } catch (NullPointerException notFromResources) {   // a bitmap drawable made at run time, in NATIVE graphics
            }
            // A drawable loaded from resources is named by its resource entry name; other
            // drawables that are not bitmaps add nothing.
            if (res > 0) out.add("{" + app.getResources().getResourceEntryName(res) + "}");
            else if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) out.add("{picture " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + "}");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Taps what shows text (exactly, else as a part; "TEXT #N" the N-th such) in the top window, else a notification. */
    private String tap(View window, String text, boolean hold) throws Exception {
        int nth = 1;
        // "OK #2" gives nth = 2 and text "OK"; a text without the suffix means the first match.
        if (text.matches(".* #\\d+")) {
            nth = Integer.parseInt(text.substring(text.lastIndexOf(" #") + 2));
            text = text.substring(0, text.lastIndexOf(" #"));
        }
        // The exact pass runs over the whole window before any partial match is tried, so "Save"
        // prefers a "Save" button to a "Save as" button; the count restarts for each pass.
        for (boolean exact : new boolean[]{true, false}) {
            int found = 0;
            for (Item item : items(window)) {
                for (String label : item.labels) {
                    if (exact ? label.equalsIgnoreCase(text) : label.toLowerCase().contains(text.toLowerCase())) {
                        if (++found == nth) return press(item, label, hold);
                        // An item counts once per pass, however many of its labels match.
                        break;
                    }
                }
            }
        }
        // Notifications are tried only when nothing in the top window matches; hold never reaches
        // them, and they match on their "title - text" line.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!hold && n.contentIntent != null && describe(n).toLowerCase().contains(text.toLowerCase())) {
                n.contentIntent.send();
                // Activities the content intent starts will open without a result code.
                fromNotification = true;
                return "ok (notification)";
            }
        }
        return "nothing shows \"" + text + "\"";
    }

    /** A finger lands on the middle of what shows the label and lifts (after the long-press time, for hold). */
    private String press(Item item, String label, boolean hold) throws InterruptedException {
        if (item.tap != null) {
            (hold ? item.hold : item.tap).run();
            return "ok";
        }
        // Inside a row or a clickable layout, the touch lands on the leaf that shows the label,
        // e.g. a button within a row; labels such as "row 3" have no such leaf, so the whole view
        // is touched.
        View hit = inner(item.view, label) != null ? inner(item.view, label) : item.view;
        // Walks up to the nearest clickable or long-clickable view; if it is disabled, the touch
        // is not sent; if none is clickable, the touch is sent anyway.
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (!v.isClickable() && !v.isLongClickable()) continue;
            if (!v.isEnabled()) return "\"" + label + "\" is disabled";
            break;
        }
        Rect r = new Rect();
        hit.getGlobalVisibleRect(r);
        // For hold, the finger stays down 200 ms beyond the long-press timeout, so the long press
        // fires before the lift.
        touch(hit.getRootView(), hold ? ViewConfiguration.getLongPressTimeout() + 200 : 0, r.exactCenterX(), r.exactCenterY());
        return "ok";
    }

    /** Touches the window at the first point, moves through the others and lifts after this many milliseconds. */
    private void touch(View window, long ms, float... xy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        // All events share the down time; moves are stamped 10 ms per array index after it, e.g.
        // 20, 40 … 100 ms for a six-point swipe.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 10L * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // With ms = 0, run() returns at once; otherwise the looper runs while the finger is down,
        // which lets a long-press callback fire.
        run(ms / 1000.0);
        // The lift comes at least 10 ms per array index after the down, e.g. 120 ms for six
        // points, so it always follows the last move.
        long up = Math.max(SystemClock.uptimeMillis(), down + 10L * xy.length);
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Depth-first, it returns the first leaf view whose own texts include the label exactly, or
     * null.
     */
    private View inner(View view, String label) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = inner(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return !(view instanceof ViewGroup) && texts(view, new ArrayList<>()).contains(label) ? view : null;
    }

    /** Scrolls the window's first scrolling view to its end; the scroll listeners hear of it as after a frame. */
    private String scroll(View window) {
        // Breadth-first from the window: the first shown scrolling view found is scrolled, and its
        // children are not searched.
        List<View> views = new ArrayList<>(Collections.singletonList(window));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (!v.isShown()) continue;
            if (v instanceof WebView) {
                // The page's end is its content height times its scale, less the view's height; a
                // page already at or past that point is left alone.
                int end = (int) Math.floor(((WebView) v).getContentHeight() * ((WebView) v).getScale()) - v.getHeight();
                if (end > v.getScrollY()) v.scrollTo(0, end);
            } else if ((v instanceof ScrollView || v instanceof NestedScrollView) && ((ViewGroup) v).getChildCount() > 0) {
                // Scrolls to its child's height less its own, but never below 0 when the child is
                // shorter.
                v.scrollTo(0, Math.max(0, ((ViewGroup) v).getChildAt(0).getHeight() - v.getHeight()));
            } else if (v instanceof AbsListView && ((AbsListView) v).getCount() > 0) {
                ((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
            } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
            } else {
                // Non-scrolling views are passed over, but their children are queued for the
                // search.
                for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
                continue;
            }
            // dispatchOnScrollChanged is not public, so reflection is used to notify the
            // scroll-changed listeners, as a drawn frame would.
            ReflectionHelpers.callInstanceMethod(v.getViewTreeObserver(), "dispatchOnScrollChanged");
            return "ok (" + v.getClass().getSimpleName() + ")";
        }
        return "nothing scrolls here";
    }

    /** Draws the activity's window, then its dialogs and popups where the window manager puts them. */
    private String shot(List<View> windows, String name) throws Exception {
        View decor = windows.get(0);
        // The shot has the activity window's size; dialogs and popups are drawn inside it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // A dimming window first darkens all that is under it: a dimAmount of 0.6 gives black
            // at alpha 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor((int) (lp.dimAmount * 255) << 24);
            Rect at = new Rect();
            // A gravity of 0 is treated as top-start; Gravity.apply places the window's size
            // inside the activity's bounds, offset by lp.x and lp.y.
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, decor.getWidth(), decor.getHeight()), lp.x, lp.y, at);
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            // Translating back resets the origin, so each window is placed from the activity's
            // corner.
            canvas.translate(-at.left, -at.top);
        }
        // A relative name is resolved against the start.dir system property, or else the working
        // directory.
        File file = new File(name).isAbsolute() ? new File(name) : new File(System.getProperty("start.dir", "."), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "ok (" + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
    }

    /** Lets the app run for this many seconds of real time. */
    private void run(double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        // The loop ends early once the last activity has closed or something has crashed.
        while (System.nanoTime() < end && !stack.isEmpty() && crash == null) {
            Thread.sleep(20);
            step();
        }
    }

    /** Runs the main looper as far as real time has gone on, does what the activity manager would, draws a frame. */
    private void step() {
        long now = System.nanoTime();
        // The looper's clock advances by the real time since the last step, clamped to 1–1000 ms:
        // after a 20 ms sleep it runs about 20 ms, and after a long pause only one second.
        long ms = Math.max(1, Math.min(1000, (now - lastStep) / 1_000_000));
        lastStep = now;
        try {
            // idleFor moves the clock on and runs every message that comes due on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            manage();
            // windows() needs a top activity, so nothing is drawn once the stack is empty.
            for (View window : stack.isEmpty() ? Collections.<View>emptyList() : windows()) {
                // Only windows that are laid out and need redrawing are drawn; the picture itself
                // is thrown away.
                if (!window.isDirty() || window.getWidth() == 0) continue;
                if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));     // animations and scrolls that go on in draw() go on
            }
        } catch (Throwable e) {
            // Exceptions from app code run by the looper stop the main loop, just like a crash.
            crash = e;
        }
    }

    private void manage() throws Exception {
        if (stack.isEmpty()) return;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Only the top activity's starts are read, and they come back newest first, so adding at
        // index 0 restores the order in which they were made.
        for (ShadowActivity.IntentForResult s; (s = shadowOf(stack.peek().activity).getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);
        }
        // This empties the application's own list of started intents, which this host does not
        // open.
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            ResolveInfo target = app.getPackageManager().resolveActivity(s.intent, 0);
            // Only activities of this app are opened; all others become "intent:" events.
            if (target != null && target.activityInfo.packageName.equals(app.getPackageName())) {
                // The caller is whatever is on top now, so when one step starts two activities,
                // the second one's caller is the first.
                open(s.intent, stack.peek().activity, fromNotification ? -1 : s.requestCode, target.activityInfo);
            } else {
                events.add("intent: " + describe(s.intent));
            }
        }
        fromNotification = false;
        // A copy is iterated because finished screens are removed from the stack inside the loop.
        for (Screen s : new ArrayList<>(stack)) {
            if (!s.activity.isFinishing()) continue;
            boolean wasTop = s == stack.peek();
            stack.remove(s);
            close(s);
            if (wasTop && !stack.isEmpty()) {
                Screen below = stack.peek();
                // The activity below was stopped when the finished one opened over it, so it
                // restarts before it receives a result and resumes.
                below.controller.restart();
                // A result is delivered only when one was requested and the finished activity was
                // opened from exactly this one.
                if (s.requestCode >= 0 && s.caller == below.activity) {
                    shadowOf(below.activity).receiveResult(s.intent, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
                }
                // Only the removal of the top activity resumes another one; a finished activity
                // lower down is just removed and destroyed.
                below.controller.resume().topActivityResumed(true);
                below.resumed = true;
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        // Toast text is read from the shadow's private "text" field; toasts counts them, so each
        // one is reported once.
        for (; toasts < shown.size(); toasts++) events.add("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notified.add(n)) events.add("notification: " + describe(n));
        }
    }

    /** Opens one of the app's activities over the top one, as its launch mode and the intent's flags say. */
    private void open(Intent intent, Activity caller, int requestCode, ActivityInfo info) throws ClassNotFoundException {
        Screen same = null;
        // The stack iterates from the top, so this finds the topmost instance of the same activity
        // class.
        for (Screen s : stack) if (same == null && s.activity.getClass().getName().equals(info.name)) same = s;
        // singleTask and singleInstance, whose launch-mode values are the highest, behave like
        // CLEAR_TOP here.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK;
        // Any launch mode other than standard is treated like SINGLE_TOP.
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        // With stack [A, B] (A on top), opening B with CLEAR_TOP in standard mode closes A and
        // then B, and a new B is built; adding SINGLE_TOP keeps B, which then gets the new intent.
        if (same != null && clearTop) {
            while (stack.peek() != same) close(stack.pop());
            if (!singleTop) close(stack.pop());
        }
        if (same != null && same == stack.peek() && singleTop) {
            // A stopped activity restarts before it can resume; a resumed one pauses before
            // onNewIntent, as on a device.
            if (same.resumed) same.controller.pause();
            else same.controller.restart();
            same.controller.newIntent(intent).resume().topActivityResumed(true);
            same.resumed = true;
            return;
        }
        Screen below = stack.peek();
        // The old top pauses before the new activity is created and stops only after it has
        // resumed, following the platform's order.
        if (below != null && below.resumed) below.controller.pause();
        Screen screen = new Screen();
        screen.intent = intent;
        screen.caller = caller;
        screen.requestCode = requestCode;
        // Class.forName throws if the manifest names a class that is not on the classpath.
        screen.controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
        screen.activity = screen.controller.get();
        // setup() takes the new activity through create, start, post-create, resume and visible.
        screen.controller.setup();
        screen.resumed = true;
        if (below != null && below.resumed) below.controller.stop();
        if (below != null) below.resumed = false;
        stack.push(screen);
    }

    /** Ends an activity: a resumed one is paused and stopped first; one below the top is stopped already. */
    private static void close(Screen screen) {
        // Already-destroyed activities are skipped, so closing the same Screen twice does no harm.
        if (screen.activity.isDestroyed()) return;
        // Screens not marked resumed are the stopped ones below the top, so they go straight to
        // destroy.
        if (screen.resumed) screen.controller.pause().stop();
        screen.controller.destroy();
    }

    /**
     * Formats "Title - Text"; a missing title or text prints as "null".
     */
    private static String describe(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * E.g. "android.intent.action.SEND type=text/plain TEXT=hello": the standard extra prefix is
     * cut from keys, nested intents such as a chooser's target appear in brackets, and arrays are
     * expanded.
     */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) out.append(' ').append(intent.getData());
        if (intent.getType() != null) out.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        // An intent without extras adds nothing after its action, data and type.
        for (String key : extras != null ? extras.keySet() : Collections.<String>emptySet()) {
            Object value = extras.get(key);
            out.append(' ').append(key.replace("android.intent.extra.", "")).append('=').append(value instanceof Intent
                    ? "[" + describe((Intent) value) + "]" : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return out.toString();
    }

    private static void say(String text) {
        // Flushed at once, so a pipe or terminal reading the output sees each reply as soon as it
        // is printed.
        System.out.println(text);
        System.out.flush();
    }
}
