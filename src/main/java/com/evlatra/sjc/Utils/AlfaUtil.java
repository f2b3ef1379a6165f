/*
 * Sets a view's opacity from a float between 0 and 1. On Honeycomb and later View.setAlpha handles
 * it. On older releases the float is turned into a 0–255 int and the view tree is walked. Along
 * the way it sets the alpha of image drawables, text colours and backgrounds. setViewGroup and
 * setUnderHoneyComb call each other to recurse through nested groups.
 */
package com.evlatra.sjc.Utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AlfaUtil {

    public static void setAlpha(float alpha, View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setAboveHoneyComb(alpha, view);
        } else {
            int intAlpha = getFloatToInt(alpha);
            setUnderHoneyComb(intAlpha, view);
        }
    }

    private static void setAboveHoneyComb(float alpha, View view) {
        if (view instanceof View) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Views that are not a ViewGroup, ImageView or TextView are left unchanged. A group's own
     * background is also left as it is, because only the children's backgrounds are set in
     * setViewGroup.
     */
    private static void setUnderHoneyComb(int intAlpha, View view) {

        if (view instanceof ViewGroup) {
            setViewGroup(intAlpha, (ViewGroup) view);
        } else if (view instanceof ImageView) {
            setImageView(intAlpha, (ImageView) view);
            setBackground(intAlpha, (ImageView) view);
        } else if (view instanceof TextView) {
            setTextView(intAlpha, (TextView) view);
            setBackground(intAlpha, (TextView) view);
        }

    }

    private static void setViewGroup(int intAlpha, ViewGroup viewGroup) {

        int n = viewGroup.getChildCount();
        for (int i = 0; i < n; i++) {

            View child = viewGroup.getChildAt(i);

            setUnderHoneyComb(intAlpha, child);
            setBackground(intAlpha, child);
        }
    }

    private static void setImageView(int intAlpha, ImageView imageView) {

        // Also guards against a null drawable, because instanceof is false for null.
        if (imageView.getDrawable() instanceof Drawable) {
            imageView.getDrawable().setAlpha(intAlpha);
        }
    }

    private static void setTextView(int intAlpha, TextView textView) {

        // withAlpha changes the alpha of every state's colour in the list.
        textView.setTextColor(textView.getTextColors().withAlpha(intAlpha));
    }

    private static void setBackground(int intAlpha, View view) {

        if (view instanceof View && view.getBackground() instanceof Drawable) {
            view.getBackground().setAlpha(intAlpha);
        }
    }

    /**
     * Truncates rather than rounds, so 0.5 gives 127 and 1.0 gives 255.
     */
    private static int getFloatToInt(float alpha) {
        return (int) (alpha * 255);
    }

}
