/*
 * Carries download results from the worker thread to the ShootAndViewEvent listener. The send
 * methods wrap data in Messages posted to this handler, and handleMessage later dispatches them by
 * what on the looper this handler was created on. Done, skip and fail carry one path String, which
 * parsePaths wraps into a one-element array. Progress carries a three-element String array, with
 * count and total in arg1 and arg2. A skip reaches the listener exactly as a finished download,
 * through onDownload.
 */
package com.evlatra.sjc.ShootAndView.auto;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;

import com.evlatra.sjc.Excutor.WorkMessage;
import com.evlatra.sjc.ShootAndView.ShootAndViewEvent;
import com.evlatra.sjc.Utils.PathUtil;

public class AutoHandler extends Handler {

    private ShootAndViewEvent mEvent;

    public AutoHandler(ShootAndViewEvent event) {
        mEvent = event;
    }

    public Context getContext() {
        return mEvent.getContext();
    }

    @Override
    public void handleMessage(Message msg) {
        parseMessage(msg);
    }

    private void parseMessage(Message msg) {
        int what = msg.what;

        if (what == WorkMessage.AUTO_DOWNLOAD_DONE) {
            doAutoDownloadDone(msg);
        } else if (what == WorkMessage.AUTO_DOWNLOAD_SKIP) {
            doAutoDownloadSkip(msg);
        } else if (what == WorkMessage.AUTO_DOWNLOAD_FAIL) {
            doAutoDownloadFail(msg);
        } else if (what == WorkMessage.AUTO_DOWNLOAD_PROG) {
            doAutoDownloadProg(msg);
        }
    }

    private void doAutoDownloadDone(Message msg) {
        String[] paths = parsePaths(msg.obj);
        mEvent.onDownload(paths);
    }

    private void doAutoDownloadSkip(Message msg) {
        // reuse
        doAutoDownloadDone(msg);
    }

    private void doAutoDownloadFail(Message msg) {
        String[] paths = parsePaths(msg.obj);
        mEvent.onFailure(paths);
    }

    private void doAutoDownloadProg(Message msg) {
        // The listener receives count as x and total as y.
        PointF arg = new PointF(msg.arg1, msg.arg2);
        String[] paths = (String[]) msg.obj;
        mEvent.onProgress(arg, paths);
    }

    private void sendAutoDownload(String path, int what) {
        Message msg = obtainMessage(what);
        msg.obj = path;
        sendMessage(msg);
    }

    public void sendAutoDownloadDone(String path) {
        sendAutoDownload(path, WorkMessage.AUTO_DOWNLOAD_DONE);
    }

    public void sendAutoDownloadSkip(String path) {
        sendAutoDownload(path, WorkMessage.AUTO_DOWNLOAD_SKIP);
    }

    public void sendAutoDownloadFail(String path) {
        sendAutoDownload(path, WorkMessage.AUTO_DOWNLOAD_FAIL);
    }

    public void sendAutoDownloadProg(String path, int count, int total) {
        // The percentage is rounded to a whole number but kept as a float. For example, count 512
        // of total 2048 gives 25.0, sent as the text "25.0".
        float curr = Math.round(100.0f * count / total);
        // Element order is file name, percentage text, full path.
        String[] paths = {PathUtil.getName(path), "" + curr, path};
        sendMessage(obtainMessage(WorkMessage.AUTO_DOWNLOAD_PROG, count, total, paths));
    }

    /**
     * Any object that is neither a String nor a String array yields a one-element array holding
     * null.
     */
    private String[] parsePaths(Object obj) {
        String[] paths = new String[1];

        if (obj instanceof String) {
            String path = (String) obj;
            paths[0] = path;
        }

        if (obj instanceof String[]) {
            paths = (String[]) obj;
        }

        return paths;
    }
}
