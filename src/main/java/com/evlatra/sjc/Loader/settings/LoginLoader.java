/*
 * Checks a user name and password against the card using HTTP Basic authentication, and on success
 * saves both to AppPref. Unlike the other settings loaders, it builds its own request to the card
 * root rather than going through HttpAbstractLoader. Success depends only on a 200 status; the
 * body is not read.
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Loader.connection.HttpManager;

import jcifs.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class LoginLoader extends AsyncTaskLoader<Boolean> {

    static final String TAG = LoginLoader.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////////////////

    private String mUsername;
    private String mPassword;
    private String mIP;

    //////////////////////////////////////////////////////////////////////////////////////////////

    public LoginLoader(Context context, String username, String password) {
        super(context);

        // The address is read once here, so a loader built while disconnected keeps "-" and
        // execute returns false.
        mIP = AppApplication.getInstance().getSrcInfo().getIp();
        mUsername = username;
        mPassword = password;
    }

    @Override
    public Boolean loadInBackground() {
        boolean isOK = execute();
        if (isOK) {
            // Credentials are written to preferences only after a 200 reply.
            AppPref.setLoginUserName(getContext(), mUsername);
            AppPref.setLoginPassword(getContext(), mPassword);
        }
        return isOK;
    }

    public boolean execute() {
        // getBytes with no argument encodes using the platform default charset.
        byte[] credentials = (mUsername + ":" + mPassword).getBytes();// Authorization情報(ユーザID:パスワード)文字列
        String path = "http://" + mIP;

        String encodeBase64Message = "Basic " + Base64.encode(credentials);// Authorization情報をBASE64でエンコードする
        if (mIP.equals("-"))
            return false;
        HttpGet request = new HttpGet(path);
        request.setHeader("Authorization", encodeBase64Message);

        Log.d(TAG, mIP);
        HttpResponse response = HttpManager.execute(request);
        if (response == null) {
            return false;
        }
        int code = response.getStatusLine().getStatusCode();

        return code == HttpStatus.SC_OK;
    }
}
