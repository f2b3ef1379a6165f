/*
 * A checked exception whose no-argument form uses its TAG, "CancelException", as the message.
 */
package com.evlatra.sjc.Data;

public class CancelException extends Exception {
	public static final String TAG = "CancelException";
	private static final long serialVersionUID = 1L;

	public CancelException() {
		super(TAG);
	}

	public CancelException(String detailMessage) {
		super(detailMessage);
	}
}
