/*
 * Static helpers for the app and device. They cover the OS level, debuggable flag, version and
 * label, and sort a file into image, video or other. They also parse a version string into one
 * comparable int, and format bytes as hex, bits and size units, and seconds as time. The rest are
 * a point distance, a space string and a device name. Most public methods delegate to a private
 * calculator that does the work.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;

import com.evlatra.sjc.App.AppConst;

import java.text.DecimalFormat;

public class AppUtil {

    /**
     * Decimal units (powers of 1000), not powers of 1024.
     */
    public static final long GB = 1000000000L;
    public static final long KB = 1000L;
    public static final long MB = 1000000L;
    public static final long TB = 1000000000000L;

    public static boolean OSisAfterNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isDebuggable(Context ctx) {
        return (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Returns "-" when the package manager cannot find this package.
     */
    public static String getVersion(Context ctx) {
        String versionName = "-";
        try {
            versionName = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getLabel(Context ctx) {
        return ctx.getString(ctx.getApplicationInfo().labelRes);
    }

    public static int getType(String path) {

        // 1: photo, 2: video, 3: others
        String mime = MimeUtil.getMimeType(path);
        // Raw files count as images whatever their MIME type; anything neither photo nor video is
        // a plain file.
        return MimeUtil.isPhotoByMime(mime) || RawUtil.isRaw(path) ?
                AppConst.Type_Image : MimeUtil.isVideoByMime(mime) ?
                AppConst.Type_Video : AppConst.Type_File;
    }

    /**
     * Packs major, minor and patch into one comparable int, so "v1.2.3" gives 1*10000 + 2*100 + 3
     * = 10203 and "2.5" gives 20500. A part above 99 spills into the next place.
     */
    public static int getVersion(String version) {

        return reverseDigitFormat(version);
    }

    /**
     * Two uppercase hex digits per byte, for example {0x0A, (byte) 0xFF} gives "0AFF"; an empty
     * array gives "".
     */
    public static String getHex(byte[] data) {

        return calculateHexadecimalFormat(data);
    }

    /**
     * Only the low 8 bits are shown, padded with zeros, so 5 gives "00000101" and -1 gives
     * "11111111".
     */
    public static String getBit(int n) {

        return calculateBinaryFormat(n);
    }

    public static String getByte(long l) {

        return calculateByteFormat(l);
    }

    public static String getByte(long l1, long l2) {

        return getByte(l1) + " / " + getByte(l2);
    }

    /**
     * Seconds to mm:ss without an hour field, so 125 gives "02:05".
     */
    public static String getTime(int t) {

        return calculateTimeFormat(t, false);
    }

    public static String getSpace(int n) {

        return calculateSpaces(n);
    }

    /**
     * The squared distance is summed in float before the double square root.
     */
    public static double getDist(PointF p1, PointF p2) {

        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        float n = x * x + y * y;
        return Math.sqrt(n);
    }

    private static String calculateTimeFormat(int t,
                                              boolean showHourEvenZero) {

        int ss = 0;
        int mm = 0;
        int hh = 0;

        ss = t % 60;
        mm = (t / 60) % 60;
        hh = (t / 60) / 60;

        StringBuffer sb = new StringBuffer(8);
        DecimalFormat df = new DecimalFormat("00");

        if (showHourEvenZero && 0 < ss)
            sb.append(hh).append(':');

        sb.append(df.format(mm)).append(':').append(df.format(ss));

        return sb.toString();
    }

    private static String calculateByteFormat(long l) {

        // Units are checked from largest to smallest, and the first one not above the value is
        // used. For example, 1,500,000 gives "1.5 MB" and 999 gives "999 B".
        long unit[] = {TB, GB, MB, KB, 1L};
        String suffix[] = {"TB", "GB", "MB", "KB", "B"};

        String s = null;
        for (int i = 0; i < unit.length; i++) {
            if (l < unit[i])
                continue;
            s = calculateByteFormat(l, unit[i], suffix[i]);
            break;
        }
        // Zero and negative values match no unit and give "0B", with no space.
        if (null == s)
            s = "0B";
        return s;
    }

    private static String calculateByteFormat(long l, long u, String s) {

        double d = l;
        // Dividing by 1 is skipped for plain bytes; the pattern keeps at most one decimal and
        // groups thousands.
        if (1 < u)
            d = d / u;
        DecimalFormat df = new DecimalFormat("#,##0.#");

        StringBuffer sb = new StringBuffer(df.format(d));
        return sb.append(" ").append(s).toString();
    }

    private static String calculateHexadecimalFormat(byte[] data) {

        final char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        char[] chData = new char[data.length * 2];

        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, which would push the
            // shifted index out of the 16-digit table.
            int v = data[i] & 0xFF;
            chData[i * 2] = digits[v >>> 4];
            chData[i * 2 + 1] = digits[v & 0x0F];
        }
        return new String(chData);
    }

    private static String calculateBinaryFormat(int n) {

        return String.format("%8s", Integer.toBinaryString(n & 0xFF)).replace(' ', '0');
    }

    private static int reverseDigitFormat(String version) {

        int lev1 = 0;
        int lev2 = 0;
        int lev3 = 0;

        // A leading "v" or "V" is dropped. No dot means a major only, one dot means major and
        // minor, and two dots mean all three parts.
        if (version.startsWith("v") || version.startsWith("V"))
            version = version.substring(1);

        int pos1 = version.indexOf(".");
        int pos2 = version.lastIndexOf(".");

        try {
            if (-1 == pos1 || -1 == pos2) {
                lev1 = Integer.valueOf(version);
            } else if (pos1 != pos2) {
                lev1 = Integer.valueOf(version.substring(0, pos1));
                lev2 = Integer.valueOf(version.substring(pos1 + 1, pos2));
                lev3 = Integer.valueOf(version.substring(pos2 + 1));
            } else {
                lev1 = Integer.valueOf(version.substring(0, pos1));
                lev2 = Integer.valueOf(version.substring(pos1 + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // an unparsable version yields -1
            lev1 = 0;
            lev2 = 0;
            lev3 = -1;
        }

        return lev1 * 10000 + lev2 * 100 + lev3;
    }

    private static String calculateSpaces(int n) {

        StringBuffer sb = new StringBuffer(n);
        for (int i = 0; i < n; i++)
            sb.append(" ");

        return sb.toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Leaves out the manufacturer when the model already begins with it, so manufacturer "abc"
        // with model "abc X1" gives "Abc X1", and with model "X1" gives "Abc X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty gives ""; only the first character is changed.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
