/*
 * Loads a viewer image for a local path on the background thread and hands it to the subclass's
 * onDoneExecute. It looks in the ImageCache disk tier first; on a miss it decodes the file within
 * window-sized bounds and stores that decode. Both paths rotate by the EXIF degree. The
 * constructor copies its own tag and logging switch into the base fields.
 */
package com.evlatra.sjc.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Cache.ImageCache;
import com.evlatra.sjc.Utils.BitmapUtil;
import com.evlatra.sjc.Utils.ExifInfoUtil;

public abstract class ViewerLocalTask extends BitmapTask {

    private final static String TAG = ViewerLocalTask.class.getSimpleName();
    private final static boolean DUMP = true;

    public abstract void onDoneExecute(String input, Bitmap output, ImageView imgView);

    private ImageCache cache;

    public ViewerLocalTask(Context context, ImageView imageView) {
        super(context, imageView);

        // The static fields here hide the base fields, which BitmapTask's own logging reads, so
        // they have to be assigned explicitly.
        super.TAG = TAG;
        super.DUMP = DUMP;

        cache = AppApplication.getInstance().getImageCache();
    }

    @Override
    public Bitmap onExecuting(String input) {


        return getBitmap(input);
    }

    @Override
    public void onExecuted(String input, Bitmap output, ImageView imgView) {


        onDoneExecute(input, output, imgView);
    }


    private Bitmap getBitmap(String input) {

        Bitmap output = null;

        // A recycled cached bitmap is treated as a miss. The cache holds the unrotated decode, so a
        // hit is rotated too.
        Bitmap fromDisk = cache.getFromDisk(input);

        if (null != fromDisk && !fromDisk.isRecycled()) {
            output = BitmapUtil.rotate(fromDisk, ExifInfoUtil.getDegree(input));
        } else {
            // Uses the same bounds as thumbnails: the window's shorter side and its square as the
            // pixel cap.
            int minSide = AppApplication.getInstance().getWinInfo().getMinSide();
            int degree = ExifInfoUtil.getDegree(input);
            Bitmap decode = BitmapUtil.create(input, minSide, minSide * minSide);
            // The decode is stored before rotating because BitmapUtil.rotate recycles its input
            // when it makes a rotated copy.
            cache.putToDisk(input, decode);

            output = BitmapUtil.rotate(decode, degree);
        }

        return output;
    }


}
