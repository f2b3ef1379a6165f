/*
 * Controls the auto-download loop. enable creates a single-thread scheduler that repeatedly runs
 * an AutoDownloadWork over a shared path stack, which setTasksInsert and setTasksRemove edit from
 * outside. disable stops the loop at once through shutdownNow, which tries to interrupt a running
 * download. shutdown instead lets the current run finish and also empties the queue. The handler
 * and stack live as long as the executor, so enabling again after either stop reuses them with a
 * new scheduler.
 */
package com.evlatra.sjc.ShootAndView.auto;

import android.util.Log;

import com.evlatra.sjc.App.AppTime;
import com.evlatra.sjc.Data.StackList;
import com.evlatra.sjc.ShootAndView.ShootAndViewEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AutoExecutor {

    public static final String TAG = AutoExecutor.class.getSimpleName();

    public static final boolean DUMP = true;

    private ScheduledExecutorService scheduler;

    private AutoHandler handler;

    private StackList<String> stack;

    public AutoExecutor(ShootAndViewEvent event) {
        this.handler = new AutoHandler(event);
        this.stack = new StackList<>();
    }

    public void enable() {
        if (isNeedToEnable()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            addAutoDownloadWork();
            dumpAddWork();
        }
    }

    /**
     * Queued paths are kept, so a later enable resumes from them.
     */
    public void disable() {
        if (isNeedToDisable()) {
            scheduler.shutdownNow();
            scheduler = null;
            dumpShutDownNow();
        }
    }

    public void shutdown() {
        if (isNeedToDisable()) {
            scheduler.shutdown();
            scheduler = null;
            dumpShutDown();
        }
        // The stack is cleared even when no scheduler was running.
        stack.clear();
    }

    public void setTasksInsert(String... paths) {
        for (String path : paths) {
            stack.push(path);
        }
    }

    public void setTasksRemove(String... paths) {
        for (String path : paths) {
            stack.remove(path);
        }
    }

    private boolean isNeedToEnable() {
        return scheduler == null || scheduler.isShutdown();
    }

    private boolean isNeedToDisable() {
        return scheduler != null && !scheduler.isShutdown();
    }

    /**
     * The first run comes after AppTime.EXECUTOR ms, then each next one AppTime.SECOND ms after
     * the previous run ends. A long download therefore delays the next pick instead of overlapping
     * it.
     */
    private void addAutoDownloadWork() {
        scheduler.scheduleWithFixedDelay(new AutoDownloadWork(handler, stack), AppTime.EXECUTOR, AppTime.SECOND, TimeUnit.MILLISECONDS);
    }

    private void dumpAddWork() {
        if (DUMP) {
            Log.w(TAG, AutoDownloadWork.TAG);
        }
    }

    private void dumpShutDownNow() {
        if (DUMP) {
            Log.w(TAG, "shutDownNow!");
        }
    }

    private void dumpShutDown() {
        if (DUMP) {
            Log.w(TAG, "shutDown...");
        }
    }
}
