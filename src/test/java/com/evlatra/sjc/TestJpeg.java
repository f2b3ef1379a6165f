package com.evlatra.sjc;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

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

    public static File write(File file, int width, int height, int orientation, String date, String model)
            throws Exception {
        write(file, width, height);
        TiffOutputSet set = new TiffOutputSet();
        TiffOutputDirectory root = set.getOrCreateRootDirectory();
        root.add(TiffOutputField.create(TiffConstants.EXIF_TAG_ORIENTATION, set.byteOrder, Integer.valueOf(orientation)));
        root.add(TiffOutputField.create(TiffConstants.TIFF_TAG_DATE_TIME, set.byteOrder, date));
        root.add(TiffOutputField.create(TiffConstants.TIFF_TAG_MODEL, set.byteOrder, model));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExifRewriter().updateExifMetadataLossless(file, out, set);
        try (OutputStream os = new FileOutputStream(file)) {
            out.writeTo(os);
        }
        return file;
    }
}
