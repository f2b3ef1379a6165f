/*
 * Fetches the card's hotspot settings with one GET_HOSTAP_INFO request and extracts the network
 * name and key from the reply. execute sends the request through httpRoutine and checks the body
 * with isSuccess. Only then does it pass the body to collectDirectShare, which fills mList in tag
 * order and overwrites mSsid and mKey. Until loadInBackground has returned true, the getters give
 * the constructor defaults and an empty list.
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetDirectShareLoader extends HttpAbstractLoader {

    private static final String TAG = GetDirectShareLoader.class.getSimpleName();
    private static final String WIFISSID = "WIFISSID=";
    private static final String KEY = "KEY=";

    //////////////////////////////////////////////////////////////////////////////////////////////

    private String mSsid;
    private String mKey;
    /**
     * Filled in WIFISSID then KEY order, so index 0 holds the network name and index 1 the key;
     * running the same instance again appends further entries.
     */
    private List<String> mList;

    //////////////////////////////////////////////////////////////////////////////////////////////

    public GetDirectShareLoader(Context context) {
        super(context);
        mSsid = "WIFISD";
        mKey = "12345678";
        mList = new ArrayList<>();
    }

    @Override
    public Boolean loadInBackground() {
        return execute();
    }

    public boolean execute() {
        String path = "http://" + mIP + "/cgi-bin/tscmd?" + "CMD=GET_HOSTAP_INFO";

        String result = null;
        try {
            result = httpRoutine(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isSuccess(result)) {
            collectDirectShare(result);
            return true;
        }
        return false;
    }

    private void collectDirectShare(String result) {
        List<String> mTags = new ArrayList<>();
        mTags.add(WIFISSID);
        mTags.add(KEY);

        for (String tag : mTags) {
            // Each value runs from just after its tag to the next newline, so "WIFISSID=abc\n"
            // yields "abc".
            int start = result.indexOf(tag) + tag.length();
            int end = result.indexOf("\n", start);
            String data = result.substring(start, end);
            mList.add(data);
            Log.d(TAG, tag + data);

            if (tag.equals(WIFISSID)) {
                mSsid = data;

            } else if (tag.equals(KEY)) {
                mKey = data;
            }
        }
    }

    public List<String> getList() {
        return mList;
    }

    public String getSSID() {
        return mSsid;
    }

    public String getKey() {
        return mKey;
    }
}
