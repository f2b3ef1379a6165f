/*
 * Changes the card's login user name and then its login password through two tscmd requests with
 * UTF-8 URL-encoded values. loadInBackground chains them with &&, so the password request is sent
 * only after the user-name reply contains "Success". A failed second step can leave only the new
 * name in effect. Unlike LoginLoader, nothing is saved locally.
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetSecurityLoader extends HttpAbstractLoader {

    private static final String TAG = SetSecurityLoader.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////////////////

    private String mUsername;
    private String mPassword;

    //////////////////////////////////////////////////////////////////////////////////////////////

    public SetSecurityLoader(Context context, String username, String password) {
        super(context);
        mUsername = username;
        mPassword = password;
    }

    @Override
    public Boolean loadInBackground() {
        return setSecurityUsername() && setSecurityPassword();
    }

    private boolean setSecurityUsername() {
        try {
            // URL encoding turns spaces into + and escapes reserved characters, so "a b&c" becomes
            // "a+b%26c".
            String encode = URLEncoder.encode(mUsername, "UTF-8");
            String path = "http://" + mIP + "/cgi-bin/tscmd?" + "CMD=SET_LOGIN_USER&USER=" + encode;
            String result = httpRoutine(path);
            if (isSuccess(result)) {
                Log.e(TAG, result);
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean setSecurityPassword() {
        try {
            String encode = URLEncoder.encode(mPassword, "UTF-8");
            String path = "http://" + mIP + "/cgi-bin/tscmd?" + "CMD=SET_LOGIN_PASS&PASS=" + encode;
            String result = httpRoutine(path);
            if (isSuccess(result)) {
                Log.e(TAG, result);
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
