/*
 * Sends SHUTDOWN_WIFI to the card. powerOff returns true whenever httpRoutine throws no
 * IOException, without checking the reply, even when it returns null.
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;

import java.io.IOException;

public class PowerOffLoader extends HttpAbstractLoader {

    public PowerOffLoader(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        return powerOff();
    }

    private boolean powerOff() {
        String path = "http://" + mIP + "/cgi-bin/tscmd?" + "CMD=SHUTDOWN_WIFI";
        try {
            httpRoutine(path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
