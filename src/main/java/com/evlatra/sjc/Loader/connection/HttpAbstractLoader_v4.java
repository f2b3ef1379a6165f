package com.evlatra.sjc.Loader.connection;

import android.content.Context;

import com.evlatra.sjc.Loader.settings.HttpAbstractLoader;
import com.evlatra.sjc.R;

import java.io.IOException;

/**
 * The settings loaders' HTTP routine for the browser loaders: it throws nothing and keeps the
 * illegal-character message for getErrorMsg.
 */
public abstract class HttpAbstractLoader_v4 extends HttpAbstractLoader {
    private static final String TAG = "HttpAbstractLoader_v4";

    private String mErrorMsg;
    public String Illegal_character;

    public HttpAbstractLoader_v4(Context context) {
        super(context);
        Illegal_character = context.getString(R.string.msg_illegal_character);
    }

    @Override
    protected String httpRoutine(String urlStr) {
        try {
            return super.httpRoutine(urlStr);

        } catch (IllegalArgumentException iae) {
            // 網址含非法字元
            mErrorMsg = Illegal_character;

        } catch (IOException ioe) {
            // 發生網路異常
            ioe.printStackTrace();
        }

        return null;
    }


    public String getErrorMsg() {
        return mErrorMsg;
    }

}
