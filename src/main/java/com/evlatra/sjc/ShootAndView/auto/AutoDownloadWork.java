/*
 * Handles at most one queued path per run. If DownloadUtil reports the path as already downloaded
 * today, the download is skipped; otherwise a new AutoDownloadRoutine fetches it. The result goes
 * to the handler as skip, done or fail. The stack is the same instance that AutoExecutor fills and
 * prunes, so paths added or removed there decide what later runs pick up.
 */
package com.evlatra.sjc.ShootAndView.auto;

import android.content.Context;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Data.StackList;
import com.evlatra.sjc.Utils.DownloadUtil;

public class AutoDownloadWork implements Runnable {

    public static final String TAG = AutoDownloadWork.class.getSimpleName();

    public static final boolean DEBUG = false;

    public static final boolean DUMP = false;

    private AutoHandler handler;

    private StackList<String> stack;

    private Context context;

    public AutoDownloadWork(AutoHandler handler, StackList<String> stack) {
        this.handler = handler;
        this.context = handler.getContext();
        this.stack = stack;
    }

    @Override
    public void run() {
        if (isAvailable()) {
            // Only one path is taken per run, so the queue drains one entry per scheduled tick, in
            // StackList's pop order.
            String path = stack.pop();
            if (hasDownloadToday(path)) {
                downloadSkipped(path);
            } else {
                if (download(path)) {
                    downloadFinished(path);
                } else {
                    downloadFailed(path);
                }
            }
        }
        // These hooks run after every tick, even when the stack was empty.
        debugDelay();
        dumpStack();
    }

    private void debugDelay() {
    }

    private void dumpStack() {
    }

    private void downloadSkipped(String path) {
        handler.sendAutoDownloadSkip(path);
    }

    private void downloadFinished(String path) {
        handler.sendAutoDownloadDone(path);
    }

    private void downloadFailed(String path) {
        handler.sendAutoDownloadFail(path);
    }

    /**
     * Success means execute returned without throwing. The base class turns every failure,
     * including a non-200 status or a cancel, into an exception, so false covers all of them. A
     * new routine per path starts with a zero byte count and a clear cancel flag.
     */
    private boolean download(String path) {
        String address = AppApplication.getInstance().getSrcInfo().getIp();
        AutoDownloadRoutine routine = new AutoDownloadRoutine(handler);
        try {
            routine.execute(path, address);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasDownloadToday(String path) {
        return DownloadUtil.existToday(context, path);
    }

    private boolean isAvailable() {
        return !stack.isEmpty();
    }
}
