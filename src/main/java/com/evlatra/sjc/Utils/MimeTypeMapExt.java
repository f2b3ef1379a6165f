package com.evlatra.sjc.Utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;

/**
 * The platform MimeTypeMap, preceded by a table of the camera formats it may not know. RAW
 * extensions get no MIME type here: RawTypeMap and RawUtil decide about those, so the RAW
 * thumbnail setting still applies to them.
 */
public class MimeTypeMapExt {

    private static MimeTypeMapExt mimeTypeMapExt;

    private HashMap<String, String> mapExtensionToMimeType;

    private MimeTypeMapExt() {
        mapExtensionToMimeType = new HashMap<>();
        mapExtensionToMimeType.put("jpg", "image/jpeg");
        mapExtensionToMimeType.put("jpeg", "image/jpeg");
        mapExtensionToMimeType.put("mp4", "video/mp4");
        mapExtensionToMimeType.put("mov", "video/quicktime");
        mapExtensionToMimeType.put("avi", "video/x-msvideo");
        mapExtensionToMimeType.put("mts", "video/mp2t");
        mapExtensionToMimeType.put("m2ts", "video/mp2t");
        mapExtensionToMimeType.put("3gp", "video/3gpp");
    }

    public static synchronized MimeTypeMapExt getSingleton() {
        if (mimeTypeMapExt == null) {
            mimeTypeMapExt = new MimeTypeMapExt();
        }
        return mimeTypeMapExt;
    }

    /**
     * Expects a lowercase extension without the dot. Null when the type is unknown or RAW.
     */
    public String getMimeTypeFromExtension(String extension) {
        if (extension == null || extension.length() == 0 || RawTypeMap.getSingleton().hasExtension(extension)) {
            return null;
        }
        String mimeType = mapExtensionToMimeType.get(extension);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * The text after the last dot of the URL's last path segment, without query or fragment, in
     * its own case; "" when there is none, never null. Unlike the platform method it accepts any
     * character in the name.
     */
    public static String getFileExtensionFromUrl(String url) {
        if (url == null) {
            return "";
        }
        int end = url.indexOf('#');
        if (end >= 0) url = url.substring(0, end);
        end = url.indexOf('?');
        if (end >= 0) url = url.substring(0, end);
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
