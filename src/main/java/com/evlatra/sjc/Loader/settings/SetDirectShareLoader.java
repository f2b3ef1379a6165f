/*
 * Changes the card's network name and then its key with two tscmd requests, URL-encoding each
 * value as UTF-8. Each value is written to AppPref only after its own request returns a body
 * containing "Success". Because loadInBackground joins the two steps with &&, the key request is
 * sent only if the name change succeeded. A failed key step can therefore leave the new name
 * already saved.
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;
import android.util.Log;

import com.evlatra.sjc.App.AppPref;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetDirectShareLoader extends HttpAbstractLoader {

    private static final String TAG = SetDirectShareLoader.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////////////////

    private Context mContext;
    private String mSsid;
    private String mKey;

    //////////////////////////////////////////////////////////////////////////////////////////////

    public SetDirectShareLoader(Context context, String ssid, String key) {
        super(context);

        mContext = context;
        mSsid = ssid;
        mKey = key;
    }

    @Override
    public Boolean loadInBackground() {
        return setSSID(mSsid) && setPassword(mKey);
    }

    private boolean setSSID(String ssid) {
        try {
            String path = "http://" + mIP + "/cgi-bin/tscmd?CMD=SET_SSID&SSID=" + URLEncoder.encode(ssid, "UTF-8");
            String result = httpRoutine(path);
            if (isSuccess(result)) {
                Log.e(TAG, result);
                AppPref.setWifiSsid(mContext, ssid);
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean setPassword(String key) {
        try {
            String path;
            // A null key turns WPA off instead of setting a key, and null is then stored as the
            // saved password.
            if (key == null) {
                path = "http://" + mIP + "/cgi-bin/tscmd?CMD=SET_WPA_DISABLE";
            } else {
                path = "http://" + mIP + "/cgi-bin/tscmd?CMD=SET_WPA_ENABLE&KEY=" + URLEncoder.encode(key, "UTF-8");
            }
            String result = httpRoutine(path);
            if (isSuccess(result)) {
                Log.e(TAG, result);
                AppPref.setWifiPw(mContext, key);
                return true;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
