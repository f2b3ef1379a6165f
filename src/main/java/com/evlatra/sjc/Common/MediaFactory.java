package com.evlatra.sjc.Common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.R;
import com.evlatra.sjc.SDCard.ExternalStorageController;
import com.evlatra.sjc.Utils.MimeUtil;
import com.evlatra.sjc.Utils.StorageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class MediaFactory {

    private final static String TAG = "MediaFactory";

    public static void open(Activity act, String path, boolean isRemote) {
        // get Uri by path
        Uri uri = createUri(act, path, isRemote);
        // get file name
        String extension = FilenameUtils.getName(path);
        // get MIME type
        String mimeType = MimeUtil.getMimeType(path);
        // The name after the last separator is sent as the intent's title extra, e.g. "a.jpg" from
        // "/DCIM/a.jpg".
        openIn(act, uri, mimeType, extension);
    }

    public static Uri createUri(Context context, String path, boolean isRemote) {
        // Remote files become plain HTTP URLs on the source device's IP. Every "/mnt" in the path
        // is dropped, so "/mnt/DCIM/a.jpg" is requested as "/DCIM/a.jpg".
        if (isRemote) {
            // strip "/mnt" from the remote path
            return Uri.parse("http://" + AppApplication.getInstance().getSrcInfo().getIp() + path.replace("/mnt", ""));
        } else if (StorageUtil.isSDCardPath(context, path)) {
            return new ExternalStorageController(context).getSDFileUri(path);
        } else {
            // The authority must match a FileProvider declared for the app, and the file must lie
            // under one of its configured paths, or FileProvider throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, "com.evlatra.sjc.provider", new File(path));
        }
    }

    private static void openIn(Activity act, Uri uri, String mimeType, String title) {
        Intent intent = getIntentUri(act, uri);

        intent.putExtra("title", title);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // When no app can handle the intent, a short toast is shown instead.
            Toast.makeText(act, act.getString(R.string.framework_error), Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent getIntentUri(Context context, Uri uri) {
        if (uri.toString().contains("file://")) {
            String decodedUri = null;
            try {
                decodedUri = URLDecoder.decode(uri.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            File uriFile = new File(decodedUri.replace("file://", ""));
            uri = FileProvider.getUriForFile(context, "com.evlatra.sjc.provider", uriFile);
        }
        // switch to mobile network
        AppApplication.getInstance().getNwkInfo().switchToMobileNetwork();
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The MIME type is guessed from the final URI's path, after any rewrite to a content URI.
        String mimeType = MimeUtil.getMimeType(uri.getPath());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // These flags pass read and write access on the URI to whichever app takes the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);

        return intent;
    }

    public static void shareLocalFile(Context context, ArrayList<String> paths, boolean isImage) {
        // A null or empty list returns without showing the chooser.
        if (paths == null || paths.size() <= 0) {
            return;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(createUri(context, path, false));
        }

        Intent sharingIntent = new Intent();
        String mimeType = isImage ? "image/*" : "*/*";
        sharingIntent.setType(mimeType);
        // A single item is sent as one EXTRA_STREAM with ACTION_SEND. Two or more need
        // ACTION_SEND_MULTIPLE and a list extra.
        if (uris.size() == 1) {
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getText(R.string.share_to)));

        Log.w(TAG, "doShare: " + paths.size() + " item(s)");
    }
}
