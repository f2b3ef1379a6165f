/*
 * Builds translate animations that move a view vertically by exactly its parent's height, either
 * to slide it off the top or bottom edge or to bring it back. Each factory sets only the Y offsets
 * and leaves X at zero. All four pass their result through one helper that applies the duration
 * and the fill-after setting.
 */
package com.evlatra.sjc.ShootAndView;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Creates vertical slide-in and slide-out translate animations.
 *
 */
public final class AnimationFactory {
    /**
     * The one-argument overloads default fillAfter to true, so the view stays drawn at its end
     * position once the animation finishes.
     */
    public static Animation newTopCollapse(long durationMillis) {
        return newTopCollapse(durationMillis, true);
    }
    public static Animation newBotCollapse(long durationMillis) {
        return newBotCollapse(durationMillis, true);
    }
    public static Animation newTopExpand(long durationMillis) { return newTopExpand(durationMillis, true);  }
    public static Animation newBotExpand(long durationMillis) {
        return newBotExpand(durationMillis, true);
    }

    /**
     * Moves from 0 to -1 parent height, so the view ends entirely above the parent's top edge.
     */
    public static Animation newTopCollapse(long durationMillis, boolean fillAfter) {
        Animation mAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f
        );
        return getAndSetFillAfterDuration(mAnim, durationMillis, fillAfter);
    }

    /**
     * Moves from 0 to +1 parent height; with a 200-pixel-high parent, the view ends 200 pixels
     * lower, below the bottom edge.
     */
    public static Animation newBotCollapse(long durationMillis, boolean fillAfter) {
        Animation mAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f
        );
        return getAndSetFillAfterDuration(mAnim, durationMillis, fillAfter);
    }

    /**
     * The reverse of top collapse: starts one parent height above and ends at the view's laid-out
     * position.
     */
    public static Animation newTopExpand(long durationMillis, boolean fillAfter) {
        Animation mAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        return getAndSetFillAfterDuration(mAnim, durationMillis, fillAfter);
    }

    /**
     * The reverse of bottom collapse: starts one parent height below and ends in place.
     */
    public static Animation newBotExpand(long durationMillis, boolean fillAfter) {
        Animation mAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        return getAndSetFillAfterDuration(mAnim, durationMillis, fillAfter);
    }

    /**
     * Sets the duration and fill-after on the given instance and returns that same instance.
     */
    private static Animation getAndSetFillAfterDuration(Animation mAnim, long durationMillis, boolean fillAfter) {
        mAnim.setDuration(durationMillis);
        mAnim.setFillAfter(fillAfter);
        return mAnim;
    }
}
