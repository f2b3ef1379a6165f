/*
 * A process-wide holder for the single TCP socket that ShootAndViewWork reads. getInstance returns
 * the shared instance, connect replaces its socket, and disconnect closes it. After a real close,
 * disconnect also clears the shared reference. A failed connect leaves an unconnected socket, so
 * isConnected stays false and the next run tries again.
 */
package com.evlatra.sjc.Excutor;

import android.util.Log;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppTime;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WorkSocket {
	public static final boolean DUMP = true;
	public static final String TAG = "WorkSocket";

	private static WorkSocket mWorkSocket;
	private static final Object mMute = new Object();
	private Socket client;

	public static WorkSocket getInstance() {
		synchronized (mMute) {
			if (mWorkSocket == null) {
				mWorkSocket = new WorkSocket();
			}
		}
		return mWorkSocket;
	}

	/**
	 * Always drops any existing socket first, then dials the source IP on port 5566. This instance
	 * stays the shared one, so its socket is the one later runs read and close.
	 */
	public void connect() {
		disconnect();
		synchronized (mMute) {
			mWorkSocket = this;
		}
		connect(AppApplication.getInstance().getSrcInfo().getIp(), AppConst.PORT_TCP);
	}

	public void connect(String host, int port) {
		dumpConnect(host, port);
		try {
			InetSocketAddress endPoint = new InetSocketAddress(host, port);
			client = new Socket();
			client.connect(endPoint, AppTime.SO_CONNECT);
			// Reads now block for at most AppTime.SO_BLOCK before a SocketTimeoutException, which
			// ShootAndViewWork treats as the end of a message.
			client.setSoTimeout(AppTime.SO_BLOCK);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		dumpDisconnect();
		try {
			if (client instanceof Socket && !client.isClosed()) {
				client.close();
				mWorkSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Cleared even when close throws, so the next connect always starts with a new Socket.
			client = null;
		}
	}

	public boolean isConnected() {
		if (client == null)
			dumpNullSocket();
		// Socket.isConnected stays true after the peer hangs up, so a dropped link shows only as a
		// read returning -1.
		return client == null ? false : client.isConnected();
	}

	public InputStream getData() throws IOException {
		if (isConnected())
			return client.getInputStream();
		else
			dumpNullData();

		return null;
	}

	private void dumpConnect(String host, int port) {
		if (DUMP) {
			Log.v(TAG, "CONNECT " + host + " " + port);
		}
	}

	private void dumpDisconnect() {
		if (DUMP) {
			Log.v(TAG, "DISCONNECT");
		}
	}

	private void dumpNullData() {
		if (DUMP) {
			Log.v(TAG, "NULL DATA");
		}
	}

	private void dumpNullSocket() {
		if (DUMP) {
			Log.v(TAG, "NULL SOCKET");
		}
	}
}
