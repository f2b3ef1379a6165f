/*
 * Splits file paths into name, title, extension and directory, percent-encodes a few URL
 * characters, and picks a free file name inside a directory. The public getUniqueName splits the
 * path with getTitle and getExtension, then probes the directory through isNotExist for each
 * candidate name.
 */
package com.evlatra.sjc.Utils;

import android.net.Uri;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class PathUtil {

    public static String getUniqueName(String directory, String path) {
        String title = getTitle(path);
        String extension = getExtension(path);
        return getUniqueName(directory, title, extension);
    }

    public static String getName(String path) {
        return FilenameUtils.getName(path);
    }

    public static String getTitle(String path) {
        // Returns the base name without directory or extension, e.g. "/x/a.jpg" gives "a".
        return FilenameUtils.getBaseName(path);
    }

    public static String getExtension(String path) {
        return getExtensionByNative(path);
    }

    public static String getDirectory(String path) {
        // E.g. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", with no trailing separator.
        return FilenameUtils.getFullPathNoEndSeparator(path);
    }

    public static String getUrl(String path) {
        if (path == null) {
            return "";
        }
        // Only spaces, square brackets, braces and angle brackets are encoded, and every other
        // character passes through. E.g. "a b[1].jpg" becomes "a%20b%5B1%5D.jpg".
        return path
                .replaceAll(" ", "%20")
                .replace("[" , "%5B")
                .replace("]" , "%5D")
                .replace("{" , "%7B")
                .replace("}" , "%7D")
                .replace("<" , "%3C")
                .replace(">" , "%3E");
    }

    private static String getExtensionByNative(String path) {
        // The path is first turned into a file URI string, and MimeTypeMapExt reads the extension
        // from that string.
        return MimeTypeMapExt.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
    }

    private static String getExtensionByCustom(String path) {
        return FilenameUtils.getExtension(path);
    }

    // Helpers

    private static String getUniqueName(String directory, String title, String extension) {

        // Returns the first name not already present in the directory. If "a.jpg" exists it tries
        // "a(1).jpg", then "a(2).jpg" and so on. A name without an extension gets no dot.
        String dot = extension.isEmpty() ? "" : ".";
        String path = title + dot + extension;

        if (isNotExist(directory, path)) {
            return path;
        }

        // Numbering starts at 1 and increases until a free name is found, with one existence check
        // per candidate.
        int index = 1;
        path = title + "(" + index + ")" + dot + extension;
        while (!isNotExist(directory, path)) {
            index++;
            path = title + "(" + index + ")" + dot + extension;
        }
        return path;
    }

    private static boolean isNotExist(String directory, String path) {
        File file = new File(directory, path);
        return !file.exists();
    }

    /**
     * Unlike isValid, which also accepts directories, this requires an existing regular file.
     */
    public static boolean isLocal(String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    public static boolean isValid(String path) {
        File file = new File(path);
        return file.exists();
    }

}
