/*
 * Places a view in a RelativeLayout pinned to the top, centre or bottom. Top and bottom views fill
 * the width at a given height, while the centre one wraps its content.
 */
package com.evlatra.sjc.Utils;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class LayoutUtil
{
    public static void addTop(RelativeLayout parent, View child, int height)
    {
        Point size = new Point(ViewGroup.LayoutParams.MATCH_PARENT, height);
        addView(parent, child, size, RelativeLayout.ALIGN_PARENT_TOP);
    }

    public static void addCenter(RelativeLayout parent, View child)
    {
        Point size = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(parent, child, size, RelativeLayout.CENTER_IN_PARENT);
    }

    public static void addBottom(RelativeLayout parent, View child, int height)
    {
        Point size = new Point(ViewGroup.LayoutParams.MATCH_PARENT, height);
        addView(parent, child, size, RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    private static void addView(RelativeLayout parent, View child, Point size, int verb)
    {
        // addView rejects a view that already has a parent, so the child is detached first.
        if ((child.getParent()) != null)
        {
            ViewGroup parentView = (ViewGroup) child.getParent();
            parentView.removeView(child);
        }
        parent.addView(child, size.x, size.y);
        // addView with a width and height creates RelativeLayout.LayoutParams for the child, which
        // makes this cast hold, and the rule is added to that same params object.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
        params.addRule(verb);
    }
}
