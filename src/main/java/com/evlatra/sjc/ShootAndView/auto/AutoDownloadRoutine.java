/*
 * Forwards the base class's byte progress to the handler only when the transfer reaches its total
 * or more than 350 ms have passed since the last forwarded update. This keeps the handler from
 * getting one message per 1 KB chunk.
 */
package com.evlatra.sjc.ShootAndView.auto;

import android.util.Log;

public class AutoDownloadRoutine extends DownloadRoutine {

    public static final String TAG = AutoDownloadRoutine.class.getSimpleName();

    public static final Boolean DUMP = false;

    private AutoHandler handler;

    /**
     * start holds the time of the last forwarded update. It begins at 0, so the first callback
     * always passes the delay test.
     */
    private long start, end;

    private int counter;

    public AutoDownloadRoutine(AutoHandler handler) {
        super(handler.getContext());
        super.TAG = TAG;
        this.handler = handler;
    }

    @Override
    public void onProgress(String path, int count, int total) {
        onProgressPerDelay(path, count, total, 350L);
    }

    // Throttles progress updates: sends one when finished or when the delay has elapsed.
    private void onProgressPerDelay(String path, int count, int total, long delay) {
        boolean atStart = count == 0;
        if (atStart) {
            // counter only numbers logged updates and restarts when a transfer reports count 0.
            counter = 0;
        }

        end = System.currentTimeMillis();
        // When the server sent no length, total is -1 and count never equals it, so only the delay
        // triggers updates.
        boolean ended = count == total;
        boolean longDelay = end - start > delay;
        boolean update = ended || longDelay;
        if (update) {
            handler.sendAutoDownloadProg(path, count, total);

            start = System.currentTimeMillis();

            dumpProgress(count, total);
        }
    }

    private void dumpProgress(int count, int total) {
        if (DUMP) {
            Log.v(TAG, "update # " + count + "|" + total + " # " + counter++);
        }
    }
}
