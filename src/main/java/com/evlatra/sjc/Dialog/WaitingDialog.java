package com.evlatra.sjc.Dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner shown while a request to the card runs. It stays cancelable by back, because its owners
 * stop the running loader in their OnCancelListener.
 */
public class WaitingDialog extends ProgressDialog {

    public WaitingDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setIndeterminate(true);
        setCancelable(true);
        // A stray touch beside the dialog must not cancel the request.
        setCanceledOnTouchOutside(false);
    }
}
