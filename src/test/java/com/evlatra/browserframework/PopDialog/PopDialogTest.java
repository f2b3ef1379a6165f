/*
 * Builds a PopDialog from two buttons the caller made, one with its own click listener. The test
 * then checks that the dialog's positive and negative buttons carry those texts and that each
 * closes the dialog. Only the positive one runs the caller's listener.
 */
package com.evlatra.browserframework.PopDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopDialogTest {

    @Test
    public void positiveRunsTheCallersListenerAndEitherButtonCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] confirmed = {0};
        // The buttons are never shown themselves: the dialog takes their text and, for OK, the
        // click listener.
        Button ok = new Button(activity);
        Button cancel = new Button(activity);
        ok.setText("OK");
        cancel.setText("Cancel");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0]++;
            }
        });

        PopDialog dialog = new PopDialog(activity);
        dialog.setTitle("Power off");
        dialog.setMessage("The Wi-Fi will be turned off.");
        dialog.setPositiveBtn(ok);
        dialog.setNegativeBtn(cancel);
        // The title, message and buttons are set first; buildNormalDialog assembles the dialog
        // from them before show().
        dialog.buildNormalDialog();
        dialog.show();

        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Idling the main looper lets the posted click handling and dismissal run before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed[0]);
        assertFalse(dialog.isShowing());

        // The same dialog is shown again to test the other button.
        dialog.show();
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still 1, so Cancel closes the dialog without calling OK's listener.
        assertEquals(1, confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
