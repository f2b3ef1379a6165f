package com.evlatra.sjc.Excutor;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

public class ShootAndViewWork implements Runnable {
	public static final boolean DUMP = true;
	public static final String TAG = "ShootAndViewWork";

	private WorkHandler handler;

	public ShootAndViewWork(WorkHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// A run without a socket only connects; data is read on a later run.
		if (WorkSocket.getInstance().isConnected())
			shootAndViewWork();
		else
			WorkSocket.getInstance().connect();
	}

	private void shootAndViewWork() {
		dumpRoutine();
		receiving();
	}

	private void dumpRoutine() {
	}

	private void receiving() {
		ByteArrayBuffer buffer = null;
		try {
			InputStream stream = WorkSocket.getInstance().getData();
			// Reads only when bytes are already waiting; data is delivered from the timeout
			// branch, or when the stream ends with -1.
			if (stream instanceof InputStream && stream.available() > 0) {
				buffer = new ByteArrayBuffer(1024);
				byte[] temp = new byte[1024];
				int len = 0;
				while ((len = stream.read(temp)) != -1)
					buffer.append(temp, 0, len);
				// The card closed the connection: what came is delivered, and the next run
				// reconnects.
				received(buffer);
				WorkSocket.getInstance().disconnect();
			}
		} catch (SocketTimeoutException e) {
			// the read timeout marks the end of one message
			received(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void received(ByteArrayBuffer buffer) {
		try {
			String data = new String(buffer.toByteArray(), "UTF-8");
			parsing(data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parsing(String data) throws UnsupportedEncodingException,
			Exception {
		byte[] separate = new byte[1];
		separate[0] = 0;
		// Entries in one message are separated by NUL (0) characters.
		String[] files = data.split(new String(separate, "UTF-8"));

		if (files == null)
			throw new Exception();

		collecting(files);
	}

	/**
	 * Example: ">a.jpg", ">b.jpg", "<c.jpg" sends add [a.jpg, b.jpg], then delete [c.jpg].
	 * replace strips every marker character, not just the first.
	 */
	private void collecting(String[] files) {
		StringBuffer sbIns = new StringBuffer();
		StringBuffer sbDel = new StringBuffer();

		for (String file : files) {
			if (file.indexOf(">") == 0) {
				sbIns.append(file.replace(">", ""));
				sbIns.append(",");
			} else if (file.indexOf("<") == 0) {
				sbDel.append(file.replace("<", ""));
				sbDel.append(",");
			}
		}

		if (sbIns.length() > 0) {
			String[] paths = sbIns.toString().split(",");
			handler.sendShootAndViewAdd(paths);
			dumpMessage(">", paths);
		}
		if (sbDel.length() > 0) {
			String[] paths = sbDel.toString().split(",");
			handler.sendShootAndViewDel(paths);
			dumpMessage("<", paths);
		}
	}

	private void dumpMessage(String hint, String[] files) {
		String msg = hint + "\n" + Arrays.toString(files);
		Log.e(TAG, msg);
	}
}
