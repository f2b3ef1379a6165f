/*
 * Asks the media scanner to index the given paths. remove scans them too and, as each scan
 * completes, deletes the returned content URI so the media store drops that entry.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanUtil {

    public static void add(Context context, String... paths) {
        scan(context, false, paths);
    }

    public static void remove(Context context, String... paths) {
        scan(context, true, paths);
    }

    private static void scan(final Context context, final boolean deleted, final String... paths) {
        try {
            // The callback runs asynchronously once per scanned path and skips a null uri; the
            // context is held until the callbacks have run.
            MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {
                        if (deleted) {
                            context.getContentResolver().delete(uri, null, null);
                        }
                    }
                }
            };
            MediaScannerConnection.scanFile(context, paths, null, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
