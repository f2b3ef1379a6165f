/*
 * Reads the default display's pixel size, density and rotation, and turns them into an
 * ActivityInfo screen-orientation constant plus a coarse portrait/landscape code. refresh() first
 * fills point and metric from the display. It then derives screen and orient from the rotation and
 * from whether point is taller or wider, so the size step must run before the orientation step.
 * Every getter returns what the last refresh() stored; before any refresh, point is (0, 0) and
 * screen and orient are 0.
 */
package com.evlatra.sjc.Information;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class WindowInfo {
    /**
     * orient takes PO for the portrait results and LS for the landscape ones; SQ is set only in
     * the default branches of the two parse methods.
     */
    public static final int PO = 1;
    public static final int LS = 16;
    public static final int SQ = 255;

    private int screen;
    private int orient;

    private WindowManager manager;
    private DisplayMetrics metric;
    private Point point;

    /**
     * Only the window service and empty holders are set up here; nothing is read from the display
     * until refresh() is called.
     */
    public WindowInfo(Context context) {
        super();
        manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metric = new DisplayMetrics();
        point = new Point();
    }

    /**
     * Returns this so a call can be chained straight into a getter, e.g. new
     * WindowInfo(ctx).refresh().getMinSide().
     */
    public WindowInfo refresh() {
        Display display = manager.getDefaultDisplay();
        updateDimension(display);
        updateOrientation(display);
        return this;
    }

    private void updateDimension(Display display) {
        metric.setToDefaults();
        display.getMetrics(metric);

        int width = metric.widthPixels;
        int height = metric.heightPixels;
        point.set(width, height);
    }

    private void updateOrientation(Display display) {
        int rotation = display.getRotation();

        boolean upright = ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180));
        // A square display is neither tall nor wide, so portrait is false and parseLandscape
        // decides the result.
        boolean tall = (point.y > point.x);

        boolean sideways = ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270));
        boolean wide = (point.x > point.y);

        // natural orientation of the device is portrait
        boolean portrait = (upright && tall) || (sideways && wide);

        // Example: rotation ROTATION_90 with a 1920x1080 point is sideways and wide, so
        // parsePortrait maps it to SCREEN_ORIENTATION_LANDSCAPE with LS.
        if (portrait) {
            parsePortrait(rotation);
        } else {
            parseLandscape(rotation);
        }
    }

    private void parsePortrait(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                screen = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                orient = PO;
                break;
            case Surface.ROTATION_90:
                screen = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                orient = LS;
                break;
            case Surface.ROTATION_180:
                screen = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                orient = PO;
                break;
            case Surface.ROTATION_270:
                screen = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                orient = LS;
                break;
            default:
                screen = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                orient = SQ;
                break;
        }
    }

    private void parseLandscape(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                screen = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                orient = LS;
                break;
            case Surface.ROTATION_90:
                screen = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                orient = PO;
                break;
            case Surface.ROTATION_180:
                screen = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                orient = LS;
                break;
            case Surface.ROTATION_270:
                screen = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                orient = PO;
                break;
            default:
                screen = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                orient = SQ;
                break;
        }
    }

    public float getDensity() {
        return metric.density;
    }

    /**
     * Converts dp to pixels with the density from the last refresh, rounded to the nearest
     * integer: 10 dp at density 1.5 gives 15.
     */
    public int getSize(int dp) {
        return Math.round(dp * getDensity());
    }

    public int getMinSide() {
        return Math.min(point.x, point.y);
    }

    public int getMaxSide() {
        return Math.max(point.x, point.y);
    }

    public int getOrient() {
        return orient;
    }

    public int getScreen() {
        return screen;
    }
}
