/*
 * Loads a Bitmap for a String input on a background thread through the subclass's onExecuting,
 * then hands it to onExecuted on the UI thread. The result is delivered only if the ImageView
 * still shows an AsyncDrawable that reports this same task, so a view that was given a newer task
 * ignores stale results. Callers use cancelTask before starting a task for a view, so the same
 * input is not loaded twice and a task for a different input is cancelled. Bitmaps from cancelled
 * tasks are recycled, and the context and view are held weakly.
 */
package com.evlatra.sjc.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.evlatra.sjc.Data.AsyncDrawable;

import java.lang.ref.WeakReference;

public abstract class BitmapTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Not final, so subclasses can replace the log tag and the verbose-logging switch in their
     * constructors, and the base logging here uses those values.
     */
    protected String TAG = BitmapTask.class.getSimpleName();
    protected boolean DUMP = false;

    /**
     * Weak references let the context and view be collected while the task is still running.
     */
    protected final WeakReference<Context> mContext;
    private final WeakReference<ImageView> imgViewRef;
    /**
     * Set by doInBackground; cancelTask compares against input, and onCancelled recycles output.
     */
    private String input;
    private Bitmap output;

    public BitmapTask(Context context, ImageView imageView) {

        mContext = new WeakReference<Context>(context);
        imgViewRef = new WeakReference<ImageView>(imageView);
    }

    public abstract Bitmap onExecuting(String input);

    public abstract void onExecuted(String input, Bitmap output, ImageView imgView);

    /**
     * Returns false when the view's task is already loading this same input and is not cancelled,
     * so the caller should not start another; otherwise returns the result of cancel(true), which
     * is false if that task has already finished. Returns true when the view has no task. For
     * example, with "a.jpg" loading, cancelTask("a.jpg") gives false and cancelTask("b.jpg")
     * cancels it and gives true.
     */
    public static boolean cancelTask(String input, ImageView imgView) {

        BitmapTask task = getTask(imgView);
        if (task != null) {
            if (input.equals(task.input) && (!task.isCancelled())) {
                if (task.DUMP)
                    Log.v(task.TAG, "cancelTask: FALSE " + input);
                return false;
            } else {
                if (task.DUMP)
                    Log.v(task.TAG, "cancelTask: TRUE " + input);
                return task.cancel(true);
            }
        }
        return true;
    }

    /**
     * Gives null for a null view or for any drawable that is not an AsyncDrawable.
     */
    public static BitmapTask getTask(ImageView imgView) {
        if (null != imgView) {
            Drawable drawable = imgView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(String... input) {

        if (DUMP)
            Log.v(TAG, input[0]);
        this.input = input[0];
        output = onExecuting(this.input);
        return output;
    }

    @Override
    protected void onPostExecute(Bitmap output) {

        // A result that arrives after cancellation is recycled instead of being shown.
        if (isCancelled()) {
            recycle(output);
        } else {
            executed(output);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // output is still null if the cancel came before onExecuting returned, and recycle skips
        // null.
        recycle(output);
    }

    private void recycle(Bitmap output) {
        if (null != output && !output.isRecycled()) {
            output.recycle();
        }
    }

    private void executed(Bitmap output) {

        if (null != output && null != imgViewRef) {
            ImageView imgView = imgViewRef.get();
            BitmapTask task = getTask(imgView);
            // this == task ensures the view has not been handed to another task since this one
            // started; otherwise the bitmap is not delivered.
            if (this == task && null != imgView) {
                onExecuted(input, output, imgView);
            } else {
                Log.d(TAG, "Task or imageView is null");
            }
        } else {
            Log.d(TAG, "Bitmap or imgViewRef is null");
        }
    }

    /**
     * Returns null once the context has been collected.
     */
    protected Context getContext() {


        if (mContext.get() != null)
            return mContext.get();
        else
            return null;


    }


}
