/*
 * Decodes bitmaps from byte arrays, raw resources and file paths, each in two passes. A
 * bounds-only decode feeds computeSampleSize, and then the real decode uses RGB_565 settings.
 * Out-of-memory errors during decoding give null. It also rotates a bitmap, recycling the source
 * when a rotated copy is made, and draws an antialiased ARGB_8888 copy. isInvalid and isValid
 * treat null and recycled bitmaps alike.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

public class BitmapUtil {

    /**
     * Returns the input unchanged when it is null or recycled, when the degree is 0, when the
     * rotated copy is invalid, or when memory runs out. Otherwise the input is recycled and the
     * copy is returned, so callers must only use the returned bitmap.
     */
    public static Bitmap rotate(Bitmap bitmap, float degree) {

        if (isInvalid(bitmap)) {
            return bitmap;
        } else if (0.0f == degree) {
            return bitmap;
        } else {
            Matrix m = new Matrix();
            m.preRotate(degree);
            Bitmap output = bitmap;
            try {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
                if (isInvalid(b)) {
                    return bitmap;
                }
                bitmap.recycle();
                output = b;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return output;
        }
    }

    /**
     * Draws the whole bitmap onto a new ARGB_8888 bitmap with filtering and antialiasing; the
     * source is not recycled.
     */
    public static Bitmap antiAlias(Bitmap bitmap) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        Rect rect = new Rect(0, 0, w, h);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(bitmap, rect, rect, paint);
        return b;
    }

    public static Bitmap create(byte[] input, int w, int h) {

            if (null == input) {
                return null;
            }
            Bitmap output = null;
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass only fills outWidth and outHeight, so the sample size can be
                // chosen before any pixels are allocated.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(input, 0, input.length, o);

                o.inSampleSize = computeSampleSize(o, w, h);
                o.inJustDecodeBounds = false;

                BitmapFactory.Options p = setBitmapFactoryOptions(o);

                output = BitmapFactory.decodeByteArray(input, 0, input.length, p);
            } catch (OutOfMemoryError e) {
                output = null;
                e.printStackTrace();
            }
            return output;
    }

    public static Bitmap create(Context ctx, int r, int w, int h) {

            Resources resources = ctx.getResources();
            Bitmap output = null;
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                // The raw resource is opened again for the second pass because the first pass
                // reads through its stream.
                BitmapFactory.decodeStream(resources.openRawResource(r), null, o);

                o.inSampleSize = computeSampleSize(o, w, h);
                o.inJustDecodeBounds = false;

                BitmapFactory.Options p = setBitmapFactoryOptions(o);

                output = BitmapFactory.decodeStream(resources.openRawResource(r),
                        null, p);
            } catch (OutOfMemoryError e) {
                output = null;
                e.printStackTrace();
            }
            return output;
    }

    public static Bitmap create(String input, int w, int h) {

            Bitmap output = null;
            try {
                Options o = new Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(input, o);

                o.inSampleSize = computeSampleSize(o, w, h);
                o.inJustDecodeBounds = false;

                BitmapFactory.Options p = setBitmapFactoryOptions(o);

                output = BitmapFactory.decodeFile(input, p);
            } catch (OutOfMemoryError e) {
                output = null;
                e.printStackTrace();
            }
            return output;
    }

    public static Bitmap create(File file, int w, int h) {

        // Missing files and directories give null before any decode is tried.
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        return BitmapUtil.create(file.getAbsolutePath(), w, h);
    }

    /**
     * w acts as a minimum side and h as a pixel cap. For a 4000x3000 image with w 1080 and h
     * 1,166,400: the side term is min(floor(3.70), floor(2.77)) = 2. The pixel term is
     * ceil(sqrt(12,000,000 / 1,166,400)) = ceil(3.21) = 4. The larger one, 4, is used. -1 for both
     * means full size, and -1 for w uses only the pixel term.
     */
    private static int computeSampleSize(Options o, int w, int h) {

        if (-1 == w && -1 == h)
            return 1;
        double dw = o.outWidth;
        double dh = o.outHeight;
        int sampleSizeW = (-1 == w) ? 128
                : (int) Math.min(Math.floor(dw / w), Math.floor(dh / w));
        // An image smaller than the limits gets 0 for the side term and 1 for the pixel term, so
        // it decodes at full size.
        int sampleSizeH = (-1 == h) ? 1
                : (int) Math.ceil(Math.sqrt(dw * dh / h));
        int ss = Math.max(sampleSizeW, sampleSizeH);
        if (-1 == w)
            ss = sampleSizeH;
        return ss;
    }

    private static int computeAndRoundSampleSize(Options o, int w, int h) {

        return roundSize(computeSampleSize(o, w, h));
    }

    /**
     * Changes the Options passed in and returns the same object. RGB_565 uses 2 bytes per pixel
     * instead of 4, and dithering softens the banding this causes.
     */
    private static Options setBitmapFactoryOptions(Options o) {

        o.inInputShareable = false;
        o.inPurgeable = false;
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inDither = true;
        return o;
    }

    /**
     * Values up to 8 are raised to the next power of two (3 gives 4, 5 gives 8, 0 gives 1); larger
     * ones are raised to a multiple of 8 (9 gives 16).
     */
    private static int roundSize(int inSampleSize) {

        int round = inSampleSize;
        if (8 >= inSampleSize) {
            round = 1;
            while (round < inSampleSize)
                round <<= 1;
        } else
            round = (inSampleSize + 7) / 8 * 8;
        return round;
    }

    public static boolean isInvalid(Bitmap bitmap) {

        boolean invalid = false;

        if (bitmap == null || bitmap.isRecycled()) {
            invalid = true;
        }
        return invalid;
    }

    public static boolean isValid(Bitmap bitmap) {
        return !isInvalid(bitmap);
    }
}
