package com.evlatra.browserframework.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class UiHelper {

    /**
     * A pad is a screen at least 600 dp wide on its shorter side.
     */
    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Hides the status bar and the navigation bar. A swipe from the edge shows them for a while.
     */
    public static void hideBothSystemBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showBothSystemBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
