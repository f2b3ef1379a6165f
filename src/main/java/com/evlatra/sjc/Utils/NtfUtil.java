/*
 * Posts and cancels tap-to-open notifications about a file. newData packs a path and a bitmap into
 * an intent aimed at a receiver class. execute reads them back, makes sure the "action" channel
 * exists on Android O and later, wraps the intent in an activity PendingIntent keyed by the
 * notification id, and posts the notification. remove cancels a notification by that same id.
 */
package com.evlatra.sjc.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evlatra.sjc.R;

public class NtfUtil {

    public static final String PATH   = "path";
    public static final String BITMAP = "bitmap";

    public static Intent newData(Context context, Class<?> receiver, String path, Bitmap bitmap) {
        Intent intent = new Intent(context, receiver);
        intent.setAction(Intent.ACTION_ATTACH_DATA);
        intent.putExtra(PATH, path);
        intent.putExtra(BITMAP, bitmap);
        return intent;
    }

    /**
     * The title is the app label and the text is the file-name part of the PATH extra, e.g.
     * "/sdcard/DCIM/a.jpg" gives "a.jpg".
     */
    public static void execute(Context context, int id, Intent intent) {
        String title = context.getString(context.getApplicationInfo().labelRes);
        String text  = PathUtil.getName(intent.getStringExtra(PATH));
        execute(context, id, intent, title, text);
    }

    public static void execute(Context context, int id, Intent intent, String title, String text) {
        // This must stay equal to the channel id given to the builder in
        // newNotificationViaBuilder.
        String channelId = "action";
        NotificationManager manager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pending = newPendingIntent(context, id, intent);
        Bitmap bitmap = (Bitmap)intent.getParcelableExtra(BITMAP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            // An existing channel is reused, and registering it again with the same id does not
            // reset settings the user has changed.
            if (channel == null) {
                channel = new NotificationChannel(
                        channelId, "Action", NotificationManager.IMPORTANCE_LOW);
            }
            manager.createNotificationChannel(channel);
        }
        manager.notify(
                id, newNotificationViaBuilder(
                        context, title, text, pending, R.drawable.ic_wifisd_small_lightgrey, bitmap));
        // The bitmap taken from the intent is recycled only after notify has posted the
        // notification, and only if it is present and not already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void remove(Context context, int id) {
        NotificationManager manager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    @SuppressWarnings("deprecation")
    private static PendingIntent newPendingIntent(Context context, int id, Intent intent) {
        // These flags are added to the caller's intent itself. With them, an instance of the
        // target activity already at the top of its task receives the intent instead of a new one
        // being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the notification id as the request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id.
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Notification newNotificationViaBuilder(
            Context context, String title, String message, PendingIntent pending,
            int icon, Bitmap bitmap) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "action");
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pending);
        builder.setSmallIcon(icon);
        builder.setLargeIcon(bitmap);
        // Only the lights default is applied. Auto-cancel dismisses the notification when it is
        // tapped.
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        return builder.build();
    }

}
