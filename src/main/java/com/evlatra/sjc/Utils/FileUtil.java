/*
 * Small file helpers: a rename inside one directory, a delete that skips directories, an existence
 * check, and reading a text asset into a single string.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil
{
    public static boolean rename(String dirpath, String oldname, String newName)
    {
        File oldFile = new File(dirpath, oldname);
        File newFile = new File(dirpath, newName);
        boolean success = false;
        // A missing source gives false; otherwise the result of renameTo is returned.
        if (oldFile.exists())
        {
            success = oldFile.renameTo(newFile);
        }
        return success;
    }

    public static boolean delete(File file)
    {
        boolean success = false;
        // Null and directories are refused, so this never removes a folder.
        if (file != null && !file.isDirectory())
        {
            success = file.delete();
        }
        return success;
    }

    public static boolean isValid(File downloadFile)
    {
        return (downloadFile != null && downloadFile.exists());
    }

    public static String readFromAssets(Context context, String fileName)
    {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = null;
        try
        {
            String line;
            // The reader decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            line = reader.readLine();
            while (line != null)
            {
                // Line breaks are dropped, so an asset with lines "a" and "b" reads as "ab".
                output.append(line);
                line = reader.readLine();
            }
        }
        catch (IOException e)
        {
            // On a read error the text gathered so far is returned, which may be empty.
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    // Closed in finally so the asset stream is released on both success and
                    // failure.
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return output.toString();
    }
}
