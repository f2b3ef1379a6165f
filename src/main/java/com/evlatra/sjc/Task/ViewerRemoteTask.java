/*
 * Loads a viewer image for a remote input. It uses the ImageCache disk tier first, and on a miss
 * calls getPhotoImage with the progress bar. The result is rotated by the degree ExifInfoUtil
 * reports for the input. On completion the subclass gets mErrorMsg together with the bitmap. On
 * cancellation the base first recycles the output and then the subclass's onCanceled hook runs.
 */
package com.evlatra.sjc.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Cache.ImageCache;
import com.evlatra.sjc.Utils.BitmapUtil;
import com.evlatra.sjc.Utils.ExifInfoUtil;

public abstract class ViewerRemoteTask extends ThumbHttpTask {

    private final static boolean DUMP = true;

    @Override
    public abstract void onDoneExecute(String input, Bitmap output, ImageView imgView, String errorMsg);

    public abstract void onCanceled();

    private ImageCache cache;

    private ProgressBar mProgress;

    public ViewerRemoteTask(Context context, ImageView imageView, ProgressBar progress) {
        super(context, imageView);

        // Only the logging switch is replaced; the tag stays as the superclass set it.
        super.DUMP = DUMP;

        mProgress = progress;

        cache = AppApplication.getInstance().getImageCache();
    }

    @Override
    public Bitmap onExecuting(String input) {

        return getBitmap(input);
    }

    @Override
    public void onExecuted(String input, Bitmap output, ImageView imgView) {
        Log.d(TAG, "onExecuted: " + input);

        onDoneExecute(input, output, imgView, mErrorMsg);
    }

    private Bitmap getBitmap(String input) {
        Bitmap output = null;

        Bitmap fromDisk = cache.getFromDisk(input);

        // A recycled cached bitmap counts as a miss.
        if (null != fromDisk && !fromDisk.isRecycled()) {
            output = fromDisk;
        } else {
            output = getPhotoImage(input, mProgress);
        }

        // rotate passes null through, so a failed fetch reaches BitmapTask as null and is not
        // delivered.
        return BitmapUtil.rotate(output, ExifInfoUtil.getDegree(input));
    }

    @Override
    protected void onCancelled() {
        // super.onCancelled runs first, so the output is recycled before the subclass is told.
        super.onCancelled();
        onCanceled();
    }

}
