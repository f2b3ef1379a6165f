/*
 * Tests whether a path has a RAW image extension and reads the RAW thumbnail preference.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;

import com.evlatra.sjc.App.AppPref;

public class RawUtil {

    public static boolean isRaw(String path) {
        String extension = PathUtil.getExtension(path);
        // Lowercasing lets an extension such as "CR2" match the registered "cr2".
        extension = extension.toLowerCase();
        return RawTypeMap.getSingleton().hasExtension(extension);
    }

    public static boolean isThumbSupport(Context context) {
        boolean isSetOpen = AppPref.getRawThumbNail(context);
        if (!isSetOpen) {
            return false;
        }
        return isSetOpen;
    }


}
