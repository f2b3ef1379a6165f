/*
 * Makes thumbnails for photo, raw and video files on the background thread and passes them on
 * through the subclass's onDoneExecute. For a photo or raw file, the thumbnail embedded in its
 * EXIF data is tried first, then the file itself is decoded, and the result is rotated by the
 * degree ExifInfoUtil reads for the path. Videos go through ThumbnailUtils. Any other file type
 * gives null, which BitmapTask does not deliver. Decode limits come from the window's shorter
 * side.
 */
package com.evlatra.sjc.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Utils.BitmapUtil;
import com.evlatra.sjc.Utils.ExifInfoUtil;
import com.evlatra.sjc.Utils.MimeUtil;
import com.evlatra.sjc.Utils.RawUtil;

public abstract class ThumbFileTask extends BitmapTask {

    /**
     * minSide is the window's shorter side and maxPixels is its square, so a side of 1080 allows
     * 1,166,400 pixels; both are passed to BitmapUtil.create as its bounds.
     */
    protected int minSide;
    protected int maxPixels;

    public abstract void onDoneExecute(String input, Bitmap output, ImageView imgView);

    public ThumbFileTask(Context context, ImageView imageView) {
        super(context, imageView);

        minSide = AppApplication.getInstance().getWinInfo().getMinSide();
        maxPixels = minSide * minSide;
    }

    @Override
    public Bitmap onExecuting(String input) {
        // Raw files take the photo path even when MimeUtil does not see them as photos.
        if (MimeUtil.isPhoto(input) || RawUtil.isRaw(input)) {
            return getThumbByPhoto(input);
        } else if (MimeUtil.isVideo(input)) {
            return getThumbByVideo(input);
        }
        return null;
    }

    @Override
    public void onExecuted(String input, Bitmap output, ImageView imgView) {

        onDoneExecute(input, output, imgView);
    }

    protected Bitmap getThumbByVideo(String path) {

        // MINI_KIND asks for the small video thumbnail; ThumbnailUtils returns null when it cannot
        // make one.
        return ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.MINI_KIND);
    }

    protected Bitmap getThumbByPhoto(String path) {

        Bitmap bitmap = getThumbByEXIF(path);
        if (null == bitmap) {
            // no EXIF thumbnail, decode the file itself
            bitmap = BitmapUtil.create(path, minSide, maxPixels);
        }
        // The rotation applies to either source, and BitmapUtil.rotate returns the bitmap
        // unchanged for 0 degrees.
        if (null != bitmap) {
            int degree = ExifInfoUtil.getDegree(path);
            return BitmapUtil.rotate(bitmap, degree);
        }
        return bitmap;
    }

    /**
     * Returns null when the file has no embedded thumbnail, because create(byte[]) returns null
     * for null bytes, and also when ExifInterface throws.
     */
    private Bitmap getThumbByEXIF(String path) {

        Bitmap bitmap = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            bitmap = BitmapUtil.create(exif.getThumbnail(), minSide, maxPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
