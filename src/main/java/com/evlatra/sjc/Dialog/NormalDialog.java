/*
 * An AlertDialog that recolors its negative, positive and neutral buttons to R.color.c_06 each
 * time it is shown.
 */
package com.evlatra.sjc.Dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.evlatra.sjc.R;

public class NormalDialog extends AlertDialog {
	private Context mContext;

	public NormalDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public void show() {
		// The buttons are only built once the dialog is shown, so super.show() must run before
		// getButton.
		super.show();
		this.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				mContext.getResources().getColor(R.color.c_06));
		this.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				mContext.getResources().getColor(R.color.c_06));
		this.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
				mContext.getResources().getColor(R.color.c_06));
	}
}
