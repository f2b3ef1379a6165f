package com.evlatra.sjc.Loader.browser;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppTime;
import com.evlatra.sjc.Utils.AppUtil;
import com.evlatra.sjc.Utils.ToastUtil;

/**
 * Base of the file actions (download, delete). Holds the card address read when the loader is
 * built ("-" while disconnected) and reports progress and the final result from the loader thread.
 */
public abstract class FileAbstractLoader extends AsyncTaskLoader<Boolean> {
    private static final String TAG = "FileAbstractLoader";

    protected String mIP;
    private long mLastProgressTime;

    public FileAbstractLoader(Context context) {
        super(context);
        mIP = AppApplication.getInstance().getSrcInfo().getIp();
    }

    /**
     * Shows the outcome with the folder it concerns. Runs on the loader thread, so it goes
     * through ToastUtil.
     */
    protected void updateResult(String message, String destDir) {
        Log.v(TAG, message + " " + destDir);
        ToastUtil.show(getContext(), message + "\n" + destDir);
    }

    /**
     * Called for every chunk read; shows the progress at most once a second. total is -1 when the
     * length is unknown.
     */
    protected void updateProgressPerSecond(String fileName, long done, long total) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastProgressTime >= AppTime.SECOND) {
            mLastProgressTime = now;
            Log.v(TAG, fileName + ": " + done + "/" + total);
            ToastUtil.show(getContext(), fileName + " " + AppUtil.getByte(done, total));
        }
    }

}
