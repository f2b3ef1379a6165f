/*
 * Reads image metadata with Sanselan and pulls single EXIF fields out of it as text. The getMeta
 * overloads return null instead of throwing when parsing fails or the file is missing.
 * readTagValue turns null, non-JPEG metadata or an absent tag into the placeholder "-". As a
 * result the protected getters never return null, and subclasses test for "-".
 */
package com.evlatra.sjc.Utils;

import java.io.File;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

public class ExifUtil
{

    public static IImageMetadata getMeta(byte[] jpg)
    {
        try
        {
            // Any parse exception is printed and null is returned.
            return Sanselan.getMetadata(jpg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static IImageMetadata getMeta(String filepath)
    {
        return getMeta(new File(filepath));
    }

    public static IImageMetadata getMeta(File javaFile)
    {
        try
        {
            boolean exists = javaFile.exists();
            boolean isFile = javaFile.isFile();
            // Directories and missing paths return null without calling Sanselan.
            if (exists && isFile)
            {
                return Sanselan.getMetadata(javaFile);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected static String getMetaOrient(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_ORIENTATION);
    }

    protected static String getMetaWidth(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_EXIF_IMAGE_WIDTH);
    }

    protected static String getMetaHeight(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_EXIF_IMAGE_LENGTH);
    }

    protected static String getMetaDate(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.TIFF_TAG_DATE_TIME);
    }

    protected static String GetMetaShutter(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_EXPOSURE_TIME);
    }

    protected static String getMetaAperture(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_FNUMBER);
    }

    protected static String getMetaExposure(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_EXPOSURE_COMPENSATION);
    }

    protected static String getMetaISO(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_ISO);
    }

    protected static String getMetaModel(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_MODEL);
    }

    protected static String getMetaMake(IImageMetadata meta)
    {
        return readTagValue(meta, TiffConstants.EXIF_TAG_MAKE);
    }

    private static String readTagValue(IImageMetadata meta, TagInfo tagInfo)
    {
        String dataInfo = "-";
        // instanceof is false for null, so a failed getMeta falls through to "-".
        if (meta instanceof JpegImageMetadata)
        {
            JpegImageMetadata jpegMeta = (JpegImageMetadata) meta;
            TiffField metaField = jpegMeta.findEXIFValue(tagInfo);
            // The field's value description is returned as is; ExifInfoUtil reshapes it for
            // display.
            if (metaField != null)
                dataInfo = metaField.getValueDescription();
        }
        return dataInfo;
    }
}
