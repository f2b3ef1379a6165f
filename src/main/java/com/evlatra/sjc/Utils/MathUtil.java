/*
 * Number helpers: byte-size formatting with binary units, regex checks for numeric and dotted-quad
 * text, lenient parsing that falls back to a default, and a fit computation for sizes. Each
 * parsing helper first runs the text through the same numeric pattern, so anything it rejects,
 * null included, returns the default.
 */
package com.evlatra.sjc.Utils;

import android.graphics.Point;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.regex.Pattern;

public class MathUtil
{
    /**
     * Binary units: each is 1024 times the next, so KB is 1024.
     */
    public static final long TB = 1L << 40;
    public static final long GB = 1L << 30;
    public static final long MB = 1L << 20;
    public static final long KB = 1L << 10;
    /**
     * Matches four dot-separated numbers from 0 to 255; three-digit forms with a leading 0 or 1,
     * such as 007, also match.
     */
    private static final Pattern sPattIpAddr = Pattern.compile("^((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])$");

    public static String getBytes(long byteSize)
    {
        long baseB = 1L;
        long[] header = new long[] { TB, GB, MB, KB, baseB };
        String[] unit = new String[] { "TB", "GB", "MB", "KB", "B" };
        DecimalFormat form = new DecimalFormat("#,##0.#");
        String size = "0B";
        // Picks the largest unit not above the size, so 1536 gives 1.5KB and 1,610,612,736 gives
        // 1.5GB; the format keeps one decimal and groups thousands. Zero and negative sizes stay
        // "0B".
        for (int i = 0; i < header.length; i++)
        {
            if (byteSize >= header[i])
            {
                double value = (double) byteSize / header[i];
                size = String.format("%s%s", form.format(value), unit[i]);
                break;
            }
        }
        return size;
    }

    public static Point getResize(Point size, Point maxSize)
    {
        boolean isFit = true;
        return calculateDimension(size, maxSize, isFit);
    }

    public static boolean isIpAddress(String string)
    {
        return MathUtil.isIpAddressByRegExp(string);
    }

    public static boolean isNumeric(String string)
    {
        return MathUtil.isNumericByRegExp(string);
    }

    public static String getNumeric(String string)
    {
        String defput = "0";
        return getNumeric(string, defput);
    }

    public static String getNumeric(String string, String defput)
    {
        return isNumeric(string) ? string : defput;
    }

    /**
     * Only whole numbers within int range convert. A value like "3.5" passes isNumeric but gives
     * defput.
     */
    public static Integer getInteger(String string, Integer defput)
    {
        try
        {
            return isNumeric(string) ? Integer.valueOf(string) : defput;
        }
        catch (NumberFormatException e)
        {
            return defput;
        }
    }

    public static Long getLong(String string, Long defput)
    {
        try
        {
            // Values beyond long range fail parsing and return defput.
            return isNumeric(string) ? Long.valueOf(string) : defput;
        }
        catch (NumberFormatException e)
        {
            return defput;
        }
    }

    public static Double getDouble(String string, Double defput)
    {
        // No catch is needed here, since every string the pattern accepts parses as a double.
        return isNumeric(string) ? Double.valueOf(string) : defput;
    }

    private static boolean isNumericByRegExp(String string)
    {
        if (string == null)
        {
            return false;
        }
        // Accepts an optional leading minus, digits and an optional fraction, so "+5", ".5", "1e3"
        // and "" are rejected.
        return string.matches("-?\\d+(\\.\\d+)?");
    }

    private static boolean isIpAddressByRegExp(String string)
    {
        if (string == null)
        {
            return false;
        }
        return sPattIpAddr.matcher(string).matches();
    }

    @SuppressWarnings("unused")
    private static boolean isNumericByJava(String string)
    {
        boolean isValid = false;
        if (string == null)
        {
            return isValid;
        }
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition position = new ParsePosition(0);
        formatter.parse(string, position);
        isValid = string.length() == position.getIndex();
        return isValid;
    }

    private static Point calculateDimension(Point origin, Point maxSize, boolean small)
    {
        // The result takes maxSize's aspect ratio scaled to fit inside origin; with origin
        // (100,200) and maxSize (400,300), 100/400 = 0.25 is the smaller ratio and the result is
        // (100,75).
        Point point = new Point(origin);
        if (maxSize.x > origin.x && maxSize.y <= origin.y)
        {
            float ratio = (float) origin.x / (float) maxSize.x;
            point.y = (int) (maxSize.y * ratio);
        }
        else if (maxSize.y > origin.y && maxSize.x <= origin.x)
        {
            float ratio = (float) origin.y / (float) maxSize.y;
            point.x = (int) (maxSize.x * ratio);
        }
        else if (maxSize.y > origin.y && maxSize.x > origin.x)
        {
            // The smaller ratio is used so neither side exceeds origin; origin (200,100) with
            // maxSize (400,400) gives 0.25 and (100,100).
            float ratioHeight = (float) origin.x / (float) maxSize.x;
            float ratioWidth = (float) origin.y / (float) maxSize.y;
            float ratio = (ratioHeight > ratioWidth) ? ratioWidth : ratioHeight;
            point.x = (int) (maxSize.x * ratio);
            point.y = (int) (maxSize.y * ratio);
        }
        else if (small)
        {
            if (small)
            {
                float ratioH = (float) origin.x / (float) maxSize.x;
                float ratioW = (float) origin.y / (float) maxSize.y;
                float ratio = (ratioH > ratioW) ? ratioW : ratioH;
                point.x = (int) (maxSize.x * ratio);
                point.y = (int) (maxSize.y * ratio);
            }
            else
            {
                point.set(maxSize.x, maxSize.y);
            }
        }
        return point;
    }

}
