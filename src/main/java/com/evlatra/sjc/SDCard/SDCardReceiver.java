package com.evlatra.sjc.SDCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the system's media broadcasts (declared in the manifest) and tells every registered
 * screen that an SD card was mounted or removed. The registry is static because the system makes
 * a new receiver for each broadcast.
 */
public class SDCardReceiver extends BroadcastReceiver {

    private static final String TAG = SDCardReceiver.class.getSimpleName();

    public interface SDCardObserver {
        void notifyMounted();

        void notifyUnmounted();
    }

    private static final List<SDCardObserver> mObservers = new CopyOnWriteArrayList<>();

    public static void registerObserver(SDCardObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public static void unregisterObserver(SDCardObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.v(TAG, "onReceive: " + action);

        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            for (SDCardObserver observer : mObservers) {
                observer.notifyMounted();
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            for (SDCardObserver observer : mObservers) {
                observer.notifyUnmounted();
            }
        }
    }
}
