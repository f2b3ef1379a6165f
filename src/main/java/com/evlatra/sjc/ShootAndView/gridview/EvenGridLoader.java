/*
 * Fills each cell's ImageView from the app's RAM image cache when a valid bitmap is there.
 * Otherwise it starts a ThumbHttpTask behind an AsyncDrawable that shows the placeholder. A
 * finished load is stored in the cache and set on the view, and an error message is shown as a
 * toast.
 */
package com.evlatra.sjc.ShootAndView.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Data.AsyncDrawable;
import com.evlatra.sjc.Task.BitmapTask;
import com.evlatra.sjc.Task.ThumbHttpTask;
import com.evlatra.sjc.Utils.BitmapUtil;

import java.util.concurrent.RejectedExecutionException;

public class EvenGridLoader extends EvenGridAdapter {

    private Context context;

    public EvenGridLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onGetThumb(String path, Bitmap plug, ImageView target) {
        load(path, plug, target);
    }

    private void load(String path, Bitmap plug, ImageView target) {
        Bitmap bitmap = AppApplication.getInstance().getImageCache().getFromRam(path);
        if (BitmapUtil.isValid(bitmap))
            loaded(path, bitmap, target);
        else
            loading(path, plug, target);
    }

    private void loading(String path, Bitmap plug, final ImageView target) {
        // A new task is built only when cancelTask returns true for this path and view; otherwise
        // nothing is started and the view keeps its current image.
        if (BitmapTask.cancelTask(path, target)) {
            final BitmapTask task = new ThumbHttpTask(context, target) {
                @Override
                public void onDoneExecute(String path, Bitmap bitmap, ImageView target, String err) {
                    if (err == null)
                        EvenGridLoader.this.loaded(path, bitmap, target);
                    else
                        Toast.makeText(EvenGridLoader.this.context, err, Toast.LENGTH_SHORT).show();
                }
            };
            try {
                // The AsyncDrawable pairs the placeholder with the task and is set on the view
                // before execute, so the placeholder shows while the task runs.
                AsyncDrawable aSync = new AsyncDrawable(context.getResources(), plug, task);
                target.setImageDrawable(aSync);
                task.execute(path);
            } catch (RejectedExecutionException e) {
                // executor is saturated; the placeholder stays
            }
        }
    }

    /**
     * Registers the bitmap against the view, caches it in RAM under its path, then displays it, so
     * the next bind of this path skips the network.
     */
    private void loaded(String path, Bitmap bitmap, ImageView target) {
        AppApplication.getInstance().getImageCache().referenceToRam(target, bitmap);
        AppApplication.getInstance().getImageCache().putToRam(path, bitmap);
        setImageBitmap(target, bitmap);
    }

    private void setImageBitmap(ImageView target, Bitmap bitmap) {
        target.setImageBitmap(bitmap);
    }
}
