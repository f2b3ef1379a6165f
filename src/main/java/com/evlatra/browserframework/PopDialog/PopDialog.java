package com.evlatra.browserframework.PopDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog with a title, a message and two buttons the caller makes. The positive button keeps
 * the caller's listener; the negative one closes the dialog.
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
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Puts the buttons side by side under the message, negative on the left, each half the width.
     */
    public PopDialog buildNormalDialog() {
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(mNegativeBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mPositiveBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        setView(buttons);
        return this;
    }
}
