/*
 * A BitmapDrawable that keeps the BitmapTask tied to it through a weak reference, so the drawable
 * never keeps that task alive.
 */
package com.evlatra.sjc.Data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.evlatra.sjc.Task.BitmapTask;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
    
	private final WeakReference<BitmapTask> taskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapTask task) {
        super(res, bitmap);
        taskRef = new WeakReference<BitmapTask>(task);
    }
    
    /**
     * Starts with no bitmap; only the task reference is set.
     */
    public AsyncDrawable(Resources res, BitmapTask task) {
        super(res);
        taskRef = new WeakReference<BitmapTask>(task);
    }
    
    /**
     * Returns null once the task has been garbage-collected.
     */
    public BitmapTask getBitmapWorkerTask() {
        return taskRef.get();
    }
}
