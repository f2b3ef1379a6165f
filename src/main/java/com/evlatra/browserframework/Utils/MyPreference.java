package com.evlatra.browserframework.Utils;

import android.content.Context;

/**
 * The browser's stored choices. The view type is kept per tab type: 0 is a list, anything else a
 * grid.
 */
public class MyPreference {

    private static final String PREF_NAME = "browserframework";
    private static final String BROWSER_VIEW_TYPE = "INT browser view type ";

    public static int getBrowserViewType(Context context, int tabType, int defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(BROWSER_VIEW_TYPE + tabType, defValue);
    }

    public static void setBrowserViewType(Context context, int tabType, int viewType) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(BROWSER_VIEW_TYPE + tabType, viewType).apply();
    }
}
