package com.evlatra.browserframework.Feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.evlatra.browserframework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, FeedbackFragment.newInstance("Wi-Fi SD", "Memory Cards (SD)", "3.8"))
                .commitNow();
    }

    @Test
    public void emptyMessageIsRefused() {
        ((EditText) activity.findViewById(R.id.feedback_message)).setText("   ");
        activity.findViewById(R.id.feedback_send).performClick();

        assertEquals(activity.getString(R.string.framework_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void messageGoesToTheMailApp() {
        ((EditText) activity.findViewById(R.id.feedback_message)).setText("Photos load slowly");
        activity.findViewById(R.id.feedback_send).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Photos load slowly"));
        assertTrue(text.contains("Wi-Fi SD 3.8, Memory Cards (SD)"));
        assertTrue(text.contains(Build.MODEL));
    }
}
