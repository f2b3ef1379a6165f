/*
 * Periodically checks whether the source device is still reachable, using the shared source info
 * from AppApplication. While the source is connected, a successful ping over Wi-Fi resets the
 * failure counter and sleeps five seconds. Each failed ping raises the counter until it passes
 * AppCount.RETRY. The run then marks the source disconnected and posts CHECK_CONNECTION_OFF
 * through the WorkHandler.
 */
package com.evlatra.sjc.Excutor;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppCount;
import com.evlatra.sjc.App.AppTime;
import com.evlatra.sjc.Utils.DestUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckConnectionWork implements Runnable {
	public static final boolean DUMP = false;
	public static final String TAG = "CheckConnectionWork";

	private WorkHandler handler;
	private AtomicInteger counter;

	public CheckConnectionWork(WorkHandler handler) {
		this.handler = handler;
		counter = new AtomicInteger();
	}

	@Override
	public void run() {
		checkConnectionWork();
	}

	private void checkConnectionWork() {
		if (AppApplication.getInstance().getSrcInfo().isDisconnect())
			disconnection();
		else
			connection();
	}

	private void connection() {
		// Checked first, so a direct-mode access-point mismatch cuts off without pinging.
		if (handshaking())
			cutOff();
		else if (pinging()) {
			resetPingRetry();
			// Because the executor schedules with a fixed delay, this sleep pushes the next check
			// back by five seconds.
			delayRandomBackOff();
		} else if (isPingRetryExpired())
			cutOff();
	}

	private void disconnection() {
	}

	private boolean handshaking() {
		return isDirectMode() && !isSameAccessPoint();
	}

	private boolean pinging() {
		// Without Wi-Fi the ping counts as failed and raises the retry counter.
		if (AppApplication.getInstance().getNwkInfo().hasWiFi())
			return setReachable();

		return false;
	}

	private void cutOff() {
		// Marking the source disconnected makes later runs take the disconnection branch instead
		// of pinging again.
		AppApplication.getInstance().getSrcInfo().disconnect();
		handler.sendCheckConnectionOff();
	}

	private boolean isDirectMode() {
		return DestUtil.isServer(AppApplication.getInstance().getSrcInfo()
				.getType());
	}

	private boolean isSameAccessPoint() {
		return true;
	}

	private void delayRandomBackOff() {
		int range = 5;
		dumpDelayRandomBackOff(range);

		try {
			TimeUnit.SECONDS.sleep(range);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean setReachable() {
		String host = AppApplication.getInstance().getSrcInfo().getIp();

		try {
			return InetAddress.getByName(host).isReachable(AppTime.PING);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private void resetPingRetry() {
		counter.set(AppCount.RESET);
		dumpResetPingRetry();
	}

	private boolean isPingRetryExpired() {
		dumpIsPingRetryExpired();
		// Example: with RETRY at 3, the fourth failure in a row after a reset returns true.
		return counter.incrementAndGet() > AppCount.RETRY;
	}

	private void dumpHandShaking(String head, String tail) {
	}

	private void dumpResetPingRetry() {
	}

	private void dumpIsPingRetryExpired() {
	}

	private void dumpDelayRandomBackOff(int range) {
	}
}
