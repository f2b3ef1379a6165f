package com.evlatra.browserframework.PopDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopDialogTest {

    @Test
    public void negativeButtonClosesItAndPositiveKeepsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] confirmed = {false};
        Button ok = new Button(activity);
        Button cancel = new Button(activity);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = true;
            }
        });

        PopDialog dialog = new PopDialog(activity);
        dialog.setTitle("Power off");
        dialog.setMessage("The Wi-Fi will be turned off.");
        dialog.setPositiveBtn(ok);
        dialog.setNegativeBtn(cancel);
        dialog.buildNormalDialog();
        dialog.show();

        ok.performClick();
        assertTrue(confirmed[0]);
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }
}
