/*
 * Turns EXIF tags read through ExifUtil into display strings and ExifInfo objects. Each getter
 * reads one raw tag description, where "-" means absent, and passes it through a private
 * formatter. That formatter leaves "-" alone or reshapes the text and adds a unit prefix.
 * formatExif lays the ExifInfo fields out as text lines followed by one row of fixed-width
 * columns. The degree helpers turn the orientation tag into a rotation in degrees.
 */
package com.evlatra.sjc.Utils;

import com.evlatra.sjc.Information.ExifInfo;

import java.io.File;
import java.util.Formatter;

import org.apache.sanselan.common.IImageMetadata;

public class ExifInfoUtil extends ExifUtil
{
    public static ExifInfo get(byte[] jpg)
    {
        IImageMetadata meta = getMeta(jpg);
        return new ExifInfo(meta);
    }

    public static ExifInfo get(String filepath)
    {
        IImageMetadata meta = getMeta(filepath);
        return new ExifInfo(meta);
    }

    /**
     * Only the File overload also hands the file itself to ExifInfo.
     */
    public static ExifInfo get(File file)
    {
        IImageMetadata meta = getMeta(file);
        return new ExifInfo(meta, file);
    }

    public static int getDegree(byte[] jpg)
    {
        IImageMetadata meta = getMeta(jpg);
        String orientation = getMetaOrient(meta);
        return calculateDegree(orientation);
    }

    public static int getDegree(String filepath)
    {
        IImageMetadata meta = getMeta(filepath);
        String orientation = getMetaOrient(meta);
        return calculateDegree(orientation);
    }

    public static int getDegree(File file)
    {
        IImageMetadata meta = getMeta(file);
        String orientation = getMetaOrient(meta);
        return calculateDegree(orientation);
    }

    /**
     * Follows the EXIF orientation codes: 6 gives 90, 3 gives 180 and 8 gives 270, while any other
     * value, including "-" or non-numeric text, gives 0.
     */
    public static int calculateDegree(String rawOrientation)
    {
        int orientation = MathUtil.getInteger(rawOrientation, 0);
        int degree = 0;
        if (orientation == 6)
            degree = 90;
        else if (orientation == 3)
            degree = 180;
        else if (orientation == 8)
            degree = 270;
        return degree;
    }

    public static String getDimension(IImageMetadata meta)
    {
        String width = getMetaWidth(meta);
        String height = getMetaHeight(meta);
        // Both sides must parse to non-zero integers, so "4000" and "3000" give "4000x3000";
        // otherwise the result is "-".
        return formatDimension(width, height);
    }

    public static String getOrient(IImageMetadata meta)
    {
        String orient = getMetaOrient(meta);
        return formatOrient(orient);
    }

    public static String getDate(IImageMetadata meta)
    {
        String date = getMetaDate(meta);
        return formatDate(date);
    }

    public static String getShutter(IImageMetadata meta)
    {
        String shutter = GetMetaShutter(meta);
        // Keeps only the text before the first "(", so "1/60 (0.017)" becomes "1/60 " with its
        // trailing space.
        return getFraction(shutter);
    }

    public static String getAperture(IImageMetadata meta)
    {
        String aperture = getMetaAperture(meta);
        // Takes the text inside the brackets before prefixing, so "14/5 (2.8)" becomes "2.8" and
        // then "F2.8".
        aperture = removeBracket(aperture);
        aperture = formatAperture(aperture);
        return aperture;
    }

    public static String getExposure(IImageMetadata meta)
    {
        String exposure = getMetaExposure(meta);
        // Same bracket extraction, then "EV" is prefixed, so "-1/3 (-0.33)" becomes "EV-0.33".
        exposure = removeBracket(exposure);
        exposure = formatExposure(exposure);
        return exposure;
    }

    public static String getISO(IImageMetadata meta)
    {
        String iso = getMetaISO(meta);
        iso = formatISO(iso);
        return iso;
    }

    public static String getModel(IImageMetadata meta)
    {
        String model = getMetaModel(meta);
        if (!model.equals("-"))
        {
            int len = model.length();
            // Strips one leading and one trailing single quote, so "'Model'" becomes "Model".
            int begin = (model.startsWith("'")) ? 1 : 0;
            int end = (model.endsWith("'")) ? len - 1 : len;
            model = model.substring(begin, end);
        }
        return model;
    }

    public static String getMake(IImageMetadata meta)
    {
        String make = getMetaMake(meta);
        if (!make.equals("-"))
        {
            int len = make.length();
            int begin = (make.startsWith("'")) ? 1 : 0;
            int end = (make.endsWith("'")) ? len - 1 : len;
            make = make.substring(begin, end);
        }
        return make;
    }

    public static String formatExif(ExifInfo info, File file)
    {
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        String name = file.getName();
        String length = AppUtil.getByte(file.length());
        f.format("%s\n", name);
        f.format("%s\n", length);
        f.format("%s\n", info.dimension);
        f.format("%s\n", info.date);
        // Shutter, aperture and exposure are left-aligned in 8-character columns and ISO in 10, so
        // rows line up in a monospace view; the row has no trailing newline.
        f.format("%-8s", info.shutter);
        f.format("%-8s", info.aperture);
        f.format("%-8s", info.exposure);
        f.format("%-10s", info.iso);
        return sb.toString();
    }

    public static String formatExif(ExifInfo info)
    {
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        f.format("%s\n", info.dimension);
        f.format("%s\n", info.date);
        f.format("%-8s", info.shutter);
        f.format("%-8s", info.aperture);
        f.format("%-8s", info.exposure);
        f.format("%-10s", info.iso);
        return sb.toString();
    }

    private static String formatDimension(String width, String height)
    {
        int w = MathUtil.getInteger(width, 0);
        int h = MathUtil.getInteger(height, 0);
        boolean vaild = (w != 0 && h != 0);
        return vaild ? w + "x" + h : "-";
    }

    private static String formatOrient(String orient)
    {
        // A missing orientation reads as "1", the EXIF code for normal orientation.
        return (orient.equals("-")) ? "1" : orient;
    }

    private static String formatDate(String date)
    {
        // Removes single quotes and turns only the first two colons into slashes, so the date part
        // uses slashes while the time keeps its colons.
        return date.replaceAll("'", "").replaceFirst(":", "/").replaceFirst(":", "/");
    }

    private static String formatAperture(String aperture)
    {
        if (!aperture.equals("-"))
            return "F" + aperture.replace(",", ".");
        return aperture;
    }

    private static String formatExposure(String exposure)
    {
        if (!exposure.equals("-"))
            return "EV" + exposure;
        return exposure;
    }

    private static String formatISO(String iso)
    {
        // Prefixes "ISO" unless the value ends with "-", so "100" gives "ISO100".
        if (!iso.endsWith("-"))
            return "ISO" + iso;
        return iso;
    }

    private static String removeBracket(String string)
    {
        int idx1 = string.indexOf("(");
        int idx2 = string.indexOf(")");
        // When "(" comes before ")", the text between them is returned; with neither present both
        // indices are -1 and the string is returned unchanged.
        return (idx1 < idx2) ? string.substring(idx1 + 1, idx2) : string;
    }

    private static String getFraction(String string)
    {
        int index = string.indexOf("(");
        // A "(" at index 0 or no "(" at all leaves the string whole.
        return (index > 0) ? string.substring(0, index) : string;
    }
}
