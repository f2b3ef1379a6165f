/*
 * Opens Help and Feedback the way the drawer does. It starts MainActivity, taps the menu item,
 * picks the started intent of the wanted screen and launches that screen with it. Help tests check
 * which page address the WebView was given for the locale and how back moves through followed
 * links before leaving. The Feedback test checks that an empty message is refused and that a typed
 * one goes out as a mail intent with product and device details.
 */
package com.evlatra.sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * Help and Feedback as the drawer opens them. No page is fetched: the tests read what the WebView
 * was asked to load.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {

    /**
     * Base of the help pages; the screen appends a country code, US by default and TW for a Taiwan
     * locale.
     */
    private static final String HELP = "https://help.cardvendor.example/WiFiSD/Android/";

    /**
     * Both controllers are kept so tearDown can take the screens down after each test.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<? extends Activity> screen;

    @After
    public void tearDown() {
        // The opened screen is taken down before MainActivity, the reverse of the order they were
        // started.
        if (screen != null) screen.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void helpAsksForTheUsPageAndBackWalksTheLinksThenLeaves() {
        HelpActivity help = open(HelpActivity.class, R.id.nav_help);
        WebView page = help.findViewById(R.id.webview);
        assertEquals(HELP + "US", shadowOf(page).getLastLoadedUrl());

        // Two followed links give the WebView a history of three pages to walk back through.
        follow(page, HELP + "US/connect.html");
        follow(page, HELP + "US/faq.html");
        help.onBackPressed();
        assertEquals(HELP + "US/connect.html", shadowOf(page).getLastLoadedUrl());
        help.onBackPressed();
        assertEquals(HELP + "US", shadowOf(page).getLastLoadedUrl());
        // Waits past any delayed work, so the check proves that the back presses within the
        // history started nothing.
        after(300);
        assertNull(shadowOf(help).getNextStartedActivity());

        // A back press on the first page leaves Help by starting MainActivity, not by simply
        // finishing.
        help.onBackPressed();
        after(300);
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void helpAsksForTheTwPageInTaiwan() {
        HelpActivity help = open(HelpActivity.class, R.id.nav_help);
        assertEquals(HELP + "TW", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void feedbackRefusesAnEmptyMessageAndMailsATypedOne() {
        FeedbackActivity feedback = open(FeedbackActivity.class, R.id.nav_feedback);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, feedback.getRequestedOrientation());
        assertEquals("Wi-Fi SD 3.8, Memory Cards (SD)", ((TextView) feedback.findViewById(R.id.feedback_product)).getText().toString());

        // With the message box empty, Send only shows a toast and starts nothing.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(feedback.getString(R.string.framework_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("The list stays empty");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the mail is read from that
        // extra.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text starts with the typed message and also carries the product label and
        // Build.MODEL.
        assertTrue(text.startsWith("The list stays empty"));
        assertTrue(text.contains("Wi-Fi SD 3.8, Memory Cards (SD)"));
        assertTrue(text.contains(Build.MODEL));
    }

    // Helpers ========================================================================================

    /**
     * Starts the app (EULA not yet agreed, so nothing connects) and taps the drawer item.
     */
    private <T extends Activity> T open(Class<T> type, int item) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView drawer = main.get().findViewById(R.id.Left_Navigation);
        // performIdentifierAction runs the item's handling as a tap would.
        drawer.getMenu().performIdentifierAction(item, 0);
        // Lets delayed launches run before the started intents are read.
        after(300);
        Intent intent;
        // Started intents are drained in order until one names the wanted class; a null ends the
        // loop, and the assertion then fails.
        do {
            intent = shadowOf(main.get()).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " not started", intent);
        // Clears what is left, so a later read on MainActivity does not see intents from this tap.
        shadowOf(main.get()).clearNextStartedActivities();
        // Launching with the captured intent passes on any extras MainActivity put in it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        return controller.get();
    }

    /**
     * What the WebView does when a link on its page is tapped and the linked page has loaded.
     */
    private static void follow(WebView page, String link) {
        // The WebView's provider is swapped for a proxy that reports progress 100 and forwards
        // every other call to the old provider, so code that reads getProgress sees a finished
        // page.
        Object provider = ReflectionHelpers.getField(page, "mProvider");
        ReflectionHelpers.setField(page, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class},
                (proxy, method, args) -> method.getName().equals("getProgress") ? 100 : method.invoke(provider, args)));
        // Calls the screen's own WebViewClient as the WebView would: first the link decision, then
        // the finished page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        shadowOf(page).getWebViewClient().onPageFinished(page, link);
        // The client loaded the link itself, so it shows as the last loaded URL.
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }

    private static void after(long millis) {
        // The main looper is paused in Robolectric; idleFor moves its clock ahead and runs
        // everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
