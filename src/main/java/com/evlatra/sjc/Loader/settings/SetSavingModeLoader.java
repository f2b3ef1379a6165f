/*
 * Sets the card's automatic shutdown delay and records the choice as an analytics event before
 * sending the request. The event is sent whether or not the request later succeeds, and the
 * request counts as successful only if the reply contains "Success".
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;
import android.util.Log;

import com.evlatra.sjc.Common.FirebaseAnalysisEvent;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;

import java.io.IOException;

public class SetSavingModeLoader extends HttpAbstractLoader {

    private static final String TAG = SetSavingModeLoader.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////////////////

    private int mSeconds;

    //////////////////////////////////////////////////////////////////////////////////////////////

    public SetSavingModeLoader(Context context, int seconds) {
        super(context);
        mSeconds = seconds;
    }

    @Override
    public Boolean loadInBackground() {
        return setPowerMode();
    }

    /**
     * Zero is reported to analytics as the never value and any other delay as its number in text.
     */
    private boolean setPowerMode() {
        //無効==>無限大,send 0
        FirebaseAnalysisFactory.getInstance(getContext())
                .sendEvent(FirebaseAnalysisEvent.SavingMode.rawValue, FirebaseAnalysisEvent.SavingMode.key.time,
                        mSeconds == 0 ? FirebaseAnalysisEvent.SavingMode.value.never : mSeconds + "");

        // The delay goes into the query as a plain decimal, so 300 gives OFF=300.
        String path = "http://" + mIP + "/cgi-bin/tscmd?" + "CMD=SET_AUTO_SHUTDOWN&OFF=" + mSeconds;
        try {
            String result = httpRoutine(path);
            if (isSuccess(result)) {
                Log.e(TAG, result);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
