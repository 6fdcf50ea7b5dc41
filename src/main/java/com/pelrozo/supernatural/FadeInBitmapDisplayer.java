/*
 * Image-loader displayer that shows each loaded bitmap as a heavily blurred, downscaled copy and
 * fades the view in over one second, but only when the image came from the network or the disc
 * cache, so images served from memory appear at once.
 */
package com.pelrozo.supernatural;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class FadeInBitmapDisplayer implements BitmapDisplayer {

    private Context context;
    private int blurRadius;
    private int fadeDurationMs;

    public FadeInBitmapDisplayer(Context context) {
        this.context = context;
        // FastBlur divides this by 10, which gives a stack blur radius of 4 on the eighth-size
        // copy.
        blurRadius = 40;
        fadeDurationMs = 1000;
    }

    @Override
    public final void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(FastBlur.blur(bitmap, blurRadius));
        if (loadedFrom == LoadedFrom.NETWORK || loadedFrom == LoadedFrom.DISC_CACHE) {
            fadeIn(imageAware.getWrappedView(), fadeDurationMs);
        }
    }

    private static void fadeIn(View view, int durationMillis) {
        // A target without a view gets the bitmap but no animation.
        if (view != null) {
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(durationMillis);
            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeInAnimation);
        }
    }

}
