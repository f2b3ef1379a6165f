package com.evlatra.sjc.Permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evlatra.sjc.Dialog.NormalDialog;
import com.evlatra.sjc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage permission for downloads, sharing and the download folder. The answer comes back to the
 * activity's onRequestPermissionsResult with REQUEST_READ_PERMISSION; the read permission is always
 * at index 0, which is the one the callers check.
 */
public final class PermissionHandle {

    private static final String TAG = PermissionHandle.class.getSimpleName();

    public static final int REQUEST_READ_PERMISSION = 2;

    /**
     * What the screen does once the permission asked for is granted.
     */
    public enum ActionAfterGettingPermission {
        Nothing,
        Download,
        Share
    }

    private PermissionHandle() {
    }

    /**
     * Returns true when the permission is already held, so the caller goes on. Otherwise it asks
     * for it and returns false; the caller then waits for the result.
     */
    public static boolean requestReadPermission(Activity activity) {
        String[] permissions = getPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_READ_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * Shown after a denial with "don't ask again": only the app's system settings can grant it now.
     */
    public static void showRequirePermissionDialog(final Activity activity) {
        NormalDialog dialog = new NormalDialog(activity);
        dialog.setTitle(activity.getString(R.string.permission_required));
        dialog.setMessage(activity.getString(R.string.msg_permission_required));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.app_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

    private static String[] getPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Writing into the download folder needs the write permission up to Android 10; later
        // versions no longer grant it to apps.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }
}
