package com.evlatra.browserframework.Utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Sizes in the framework are given as pixels of a 720-pixel-wide design drawn at 2 pixels per dp,
 * and text as points at 2 points per sp. The constructor reads the screen density that the static
 * conversions use, so one must be built before they are called.
 */
public class UnitConverter {

    private static float sDensity = 1;

    public UnitConverter(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns device pixels: 590 design pixels are 295 dp.
     */
    public static float convertPixelToDp(float designPixel) {
        return designPixel / 2 * sDensity;
    }

    /**
     * Returns sp, for TextView.setTextSize: 32 pt are 16 sp.
     */
    public static float convertPtToSp(float pt) {
        return pt / 2;
    }

    /**
     * A group title "yyyy/MM/dd" becomes the date in the phone's format. Any other title is
     * returned as it is.
     */
    public String parseDate(String groupTitle) {
        try {
            return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy/MM/dd").parse(groupTitle));
        } catch (ParseException e) {
            return groupTitle;
        }
    }
}
