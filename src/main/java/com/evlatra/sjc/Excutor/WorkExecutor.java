/*
 * Owns the scheduler that runs ShootAndViewWork and CheckConnectionWork repeatedly, both reporting
 * through one WorkHandler built for the given activity. enable and disable may be called in any
 * order and any number of times. Each acts only when the scheduler's state allows it.
 */
package com.evlatra.sjc.Excutor;

import android.util.Log;

import com.evlatra.sjc.App.AppCount;
import com.evlatra.sjc.App.AppTime;
import com.evlatra.sjc.DrawerMenuActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WorkExecutor {

	public static final boolean DUMP = true;
	private static final String TAG = "WorkExecutor";

	private WorkHandler handler;
	private ScheduledExecutorService scheduler;

	public WorkExecutor(DrawerMenuActivity appActivity) {
		// A no-argument Handler binds to the creating thread's Looper, so this constructor must
		// run on a thread that has one, normally the main thread.
		handler = new WorkHandler(appActivity);
	}

	public void enable() {
		if (scheduler == null || scheduler.isShutdown()) {
			scheduler = Executors.newScheduledThreadPool(AppCount.POOL);
			addShootAndViewWork();
			addCheckConnectionWork();
			dumpAddWork();
		}
	}

	public void disable() {
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdownNow();
			scheduler = null;
			dumpShutDownNow();
		}
	}

	private void addShootAndViewWork() {
		scheduler.scheduleWithFixedDelay(new ShootAndViewWork(handler), AppTime.EXECUTOR,
				AppTime.SECOND, TimeUnit.MILLISECONDS);
	}

	private void addCheckConnectionWork() {
		scheduler.scheduleWithFixedDelay(new CheckConnectionWork(handler), AppTime.EXECUTOR,
				AppTime.SECOND, TimeUnit.MILLISECONDS);
	}

	private void dumpAddWork() {
		if (DUMP) {
			Log.w(TAG, CheckConnectionWork.TAG);
		}
	}

	private void dumpShutDownNow() {
		if (DUMP) {
			Log.w(TAG, "shutDownNow!");
		}
	}
}
