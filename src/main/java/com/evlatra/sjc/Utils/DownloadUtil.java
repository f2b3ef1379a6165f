/*
 * Locates an item's downloaded copy by its name inside the configured download path. It then
 * reports whether that file exists and was last modified today.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;

import com.evlatra.sjc.App.AppPref;

import java.io.File;
import java.sql.Date;

public class DownloadUtil
{
    public static final String TAG = "DownloadUtil";

    public static boolean existToday(Context context, String itemPath)
    {
        File file = generateFile(context, itemPath);
        boolean exist = false;
        if (file.exists())
        {
            // lastModified is in epoch milliseconds; a missing file never reaches this point and
            // yields false.
            Date date = new Date(file.lastModified());
            exist = DateUtil.isToday(date);
        }
        return exist;
    }

    public static File generateFile(Context context, String itemPath)
    {
        String downloadPath = AppPref.getDownloadPath(context);
        String name = PathUtil.getName(itemPath);
        return new File(downloadPath, name);
    }
}
