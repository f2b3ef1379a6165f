/*
 * Runs alpha, rotation and scale animations on a view. On Ice Cream Sandwich and later it uses the
 * view's property animator; on older releases it uses legacy Animation objects with fillAfter,
 * which keep the last frame on screen but do not change the view's real properties. It also
 * cross-fades an ImageView from its current drawable to a new bitmap.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.evlatra.sjc.App.AppTime;

public final class AnimUtil {

    public static final String TAG = AnimUtil.class.getSimpleName();

    public static void setAlpha(View v, float fromAlpha, float toAlpha, long duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The property animator starts from the view's current alpha, so fromAlpha is used
            // only on the legacy path.
            v.animate().alpha(toAlpha).setDuration(duration).start();
        } else {
            AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
            alpha.setDuration(duration);
            alpha.setFillAfter(true);
            v.startAnimation(alpha);
        }
    }

    public static void setRotate(View v, float fromDegrees, float toDegrees, long duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // As with alpha, fromDegrees matters only on the legacy path. That path pivots around
            // the view's centre (0.5 of its own size), the same default pivot the property
            // animator uses.
            v.animate().rotation(toDegrees).setDuration(duration).start();
        } else {
            RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(duration);
            rotate.setFillAfter(true);
            v.startAnimation(rotate);
        }
    }

    public static void setScale(View v, float fromScale, float toScale, long duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The start scale is set explicitly, so both paths begin from fromScale.
            v.setScaleX(fromScale);
            v.setScaleY(fromScale);
            v.animate().scaleX(toScale).scaleY(toScale).setDuration(duration).start();
        } else {
            ScaleAnimation scale = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(duration);
            scale.setFillAfter(true);
            v.startAnimation(scale);
        }
    }

    public static void setCrossFade(ImageView v, Bitmap bitmap) {
        // A view with no drawable cannot fade from anything, so the bitmap is set directly;
        // otherwise a two-layer TransitionDrawable fades from the old drawable to the new one over
        // AppTime.FADE milliseconds.
        if (v.getDrawable() instanceof Drawable) {
            Context ctx = v.getContext();
            Drawable[] layers = new Drawable[]{
                    v.getDrawable(),
                    new BitmapDrawable(ctx.getResources(), bitmap)};
            TransitionDrawable crossFader = new TransitionDrawable(layers);
            // Without cross-fade enabled the old layer stays opaque under the new one while it
            // fades in.
            crossFader.setCrossFadeEnabled(true);
            crossFader.startTransition(AppTime.FADE);
            v.setImageDrawable(crossFader);
        } else {
            v.setImageBitmap(bitmap);
        }
    }
}
