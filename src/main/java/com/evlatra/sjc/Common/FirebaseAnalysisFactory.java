package com.evlatra.sjc.Common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlatra.sjc.App.AppApplication;

/**
 * Firebase Analysis Factory
 */

public class FirebaseAnalysisFactory {
    private static final String TAG = "FirebaseAnalysisFactory";
    private static final boolean enableAnalysis = true;

    private static FirebaseAnalysisFactory mFirebaseAnalysisFactory;
    /**
     * Lock guarding creation of the shared instance in both getInstance overloads.
     */
    private static final Object mMute = new Object();

    private String mUserProperty;
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalysisFactory(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * FirebaseAnalysisFactory Instance
     *
     * @param context the context of application/activity
     * @return FirebaseAnalysisFactory
     */
    public static FirebaseAnalysisFactory getInstance(Context context) {
        synchronized (mMute) {
            if (mFirebaseAnalysisFactory == null) {
                // With the application context and no instance yet, this returns null without
                // creating one, so callers must check for null.
                if (context instanceof AppApplication) {
                    return null;
                } else {
                    // Any other non-Activity context fails this cast with a ClassCastException.
                    mFirebaseAnalysisFactory = new FirebaseAnalysisFactory((Activity) context);
                }
            }
        }
        // Once created, the same instance is returned whatever context is passed, so the first
        // Activity's instance is kept.
        return mFirebaseAnalysisFactory;
    }

    public static FirebaseAnalysisFactory getInstance(Activity activity) {
        synchronized (mMute) {
            if (mFirebaseAnalysisFactory == null) {
                mFirebaseAnalysisFactory = new FirebaseAnalysisFactory(activity);
            }
        }
        return mFirebaseAnalysisFactory;
    }

    /**
     * update user property
     *
     * @param key   user property key
     * @param value new value
     */
    private void setUserProperty(String key, String value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        // return if the old value is the same as now
        if (mUserProperty != null && mUserProperty.equals(value)) {
            return;
        }

        Log.d(TAG, "update user property: " + value);
        mUserProperty = value;
        mFirebaseAnalytics.setUserProperty(key, mUserProperty);
    }

    /**
     * Send Firebase Log by using key/value
     *
     * @param object the event name
     * @param key    key
     * @param value  value
     */
    public void sendEvent(String object, String key, String value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Each event carries exactly one parameter.
        bundle.putString(key, value);
        mFirebaseAnalytics.logEvent(object, bundle);
    }

    /**
     * Send Firebase Log by using key/value
     *
     * @param object the event name
     * @param key    key
     * @param value  value
     */
    public void sendEvent(String object, String key, int value) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        mFirebaseAnalytics.logEvent(object, bundle);
    }
}
