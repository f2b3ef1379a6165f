package com.evlatra.sjc;

import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Writes a small real JPEG for tests, optionally with EXIF orientation, date and camera model. */
public final class TestJpeg {

    public static File write(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Adds EXIF through the platform's ExifInterface (pure Java, so it runs under Robolectric). */
    public static File write(File file, int width, int height, int orientation, String date, String model)
            throws Exception {
        write(file, width, height);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.setAttribute(ExifInterface.TAG_DATETIME, date);
        exif.setAttribute(ExifInterface.TAG_MODEL, model);
        exif.saveAttributes();
        return file;
    }
}
