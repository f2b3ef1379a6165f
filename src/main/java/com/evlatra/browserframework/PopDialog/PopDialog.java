package com.evlatra.browserframework.PopDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * A dialog with a title, a message and two buttons the caller makes. Its own buttons show their
 * texts: the positive one runs the caller's listener, and either one closes the dialog.
 */
public class PopDialog extends AlertDialog {

    private Button mPositiveBtn;
    private Button mNegativeBtn;

    public PopDialog(Context context) {
        super(context);
    }

    public void setPositiveBtn(Button btn) {
        mPositiveBtn = btn;
    }

    public void setNegativeBtn(Button btn) {
        mNegativeBtn = btn;
    }

    /**
     * Gives the buttons' texts to the dialog's own buttons, negative on the left.
     */
    public PopDialog buildNormalDialog() {
        setButton(BUTTON_NEGATIVE, mNegativeBtn.getText(), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, mPositiveBtn.getText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPositiveBtn.performClick();
            }
        });
        return this;
    }
}
