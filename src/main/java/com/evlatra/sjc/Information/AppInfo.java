package com.evlatra.sjc.Information;

import android.content.Context;

/**
 * Application-level holder built once by AppApplication. It keeps the application context only;
 * version and label come from AppUtil.
 */
public class AppInfo {

    private Context context;

    public AppInfo(final Context context) {
        this.context = context;
    }

}
