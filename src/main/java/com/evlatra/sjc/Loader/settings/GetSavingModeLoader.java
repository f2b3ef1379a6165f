/*
 * Reads the card's automatic power-off delay from the GET_HOSTAP_INFO reply. After isSuccess
 * passes, collectPowerMode takes the text between "AUTOOFF=" and the next newline. It stores that
 * text in seconds only if it is a whole number.
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.regex.Pattern;

public class GetSavingModeLoader extends HttpAbstractLoader {

    private static final String TAG = GetSavingModeLoader.class.getSimpleName();

    private static final String AUTOOFF = "AUTOOFF=";
    //////////////////////////////////////////////////////////////////////////////////////////////

    private int seconds = -1;

    //////////////////////////////////////////////////////////////////////////////////////////////

    public GetSavingModeLoader(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        return getPowerMode();
    }

    private boolean getPowerMode() {
        String path = "http://" + mIP + "/cgi-bin/tscmd?" + "CMD=GET_HOSTAP_INFO";
        try {
            String result = httpRoutine(path);
            if (isSuccess(result)) {
                collectPowerMode(result);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void collectPowerMode(String data) {
        int start = data.indexOf(AUTOOFF) + AUTOOFF.length();
        int end = data.indexOf("\n", start);
        String autoOff = data.substring(start, end);
        if (isInteger(autoOff)) {
            seconds = Integer.parseInt(autoOff);
        }
        Log.d(TAG, AUTOOFF + autoOff);
    }

    public static boolean isInteger(String str) {
        // Accepts an optional leading + or - followed by one or more digits and nothing else, so
        // "300" and "-1" match but "" and "30s" do not.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    public int getSeconds() {
        return seconds;
    }
}
