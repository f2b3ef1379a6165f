/*
 * Starts three ToolbarActivity subclasses that differ only in the toolbar mode their
 * FrameworkBuilder asks for. NORMAL sends the navigation button to OnToggleClick, BACK makes it
 * finish the screen, and TITLE shows no navigation button. Each builder sets layout, title and
 * mode in a different order, and all three work.
 */
package com.evlatra.browserframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.evlatra.browserframework.Browser.ToolbarController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarActivityTest {

    /**
     * Counts OnToggleClick calls, so the test can see that the navigation button reached it.
     */
    public static class NormalActivity extends ToolbarActivity {
        int toggles;

        @Override
        protected FrameworkBuilder onCreateBuilder() {
            // setLayoutID must give a layout holding R.id.toolbar and fragment_container, which
            // the tests look up.
            return new FrameworkBuilder().setToolbarMode(ToolbarController.ToolbarMode.NORMAL)
                    .setLayoutID(R.layout.activity_main).setTitle("Normal");
        }

        @Override
        public void OnToggleClick() {
            toggles++;
        }
    }

    public static class BackActivity extends ToolbarActivity {
        @Override
        protected FrameworkBuilder onCreateBuilder() {
            return new FrameworkBuilder().setTitle("Back").setToolbarMode(ToolbarController.ToolbarMode.BACK)
                    .setLayoutID(R.layout.activity_main);
        }
    }

    public static class TitleActivity extends ToolbarActivity {
        @Override
        protected FrameworkBuilder onCreateBuilder() {
            return new FrameworkBuilder().setLayoutID(R.layout.activity_main).setTitle("Title")
                    .setToolbarMode(ToolbarController.ToolbarMode.TITLE);
        }
    }

    @Test
    public void normalModeTogglesThroughOnToggleClick() {
        NormalActivity activity = Robolectric.buildActivity(NormalActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        assertEquals("Normal", toolbar.getTitle());
        assertNotNull(activity.findViewById(R.id.fragment_container));
        // In NORMAL mode the button's click goes to OnToggleClick; one click gives a count of one.
        navigationButton(toolbar).performClick();
        assertEquals(1, activity.toggles);
    }

    @Test
    public void backModeClosesTheScreen() {
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // The title is read through the support action bar here, which shows the toolbar was
        // installed as the action bar.
        assertEquals("Back", activity.getSupportActionBar().getTitle());
        navigationButton(toolbar).performClick();
        // In BACK mode the navigation button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleModeHasNoNavigationButton() {
        TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        assertEquals("Title", toolbar.getTitle());
        // With no navigation icon, navigationButton would find no ImageButton here, so the test
        // checks the icon instead.
        assertNull(toolbar.getNavigationIcon());
    }

    /**
     * The navigation button is the toolbar's only ImageButton.
     */
    private View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        // Fails the calling test if the toolbar has no ImageButton child.
        throw new AssertionError("no navigation button");
    }
}
