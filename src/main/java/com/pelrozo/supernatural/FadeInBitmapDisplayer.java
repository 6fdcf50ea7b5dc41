package com.pelrozo.supernatural;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Shows a blurred copy of each loaded bitmap. Only images coming from NETWORK or DISC_CACHE fade
 * in; any other source is shown at once.
 */
public final class FadeInBitmapDisplayer implements com.a.a.b.c.a {

    private Context context;
    private int blurRadius;
    private int fadeDurationMs;

    public FadeInBitmapDisplayer(Context context) {
        this.context = context;
        // FastBlur divides this radius by 10, so 40 becomes a stack radius of 4 on the bitmap
        // scaled down by 8.
        blurRadius = 40;
        fadeDurationMs = 1000;
    }

    /**
     * The bitmap is set before the fade starts, so the animation runs on the view that already
     * shows the blurred image.
     */
    @Override
    public final void a(Bitmap bitmap, com.a.a.b.e.a imageAware, com.a.a.b.a.g loadedFrom) {
        long startTime = System.currentTimeMillis();
        imageAware.a(FastBlur.blur(bitmap, blurRadius));
        new StringBuilder().append(System.currentTimeMillis() - startTime);
        if (loadedFrom == com.a.a.b.a.g.NETWORK || loadedFrom == com.a.a.b.a.g.DISC_CACHE) {
            fadeIn(imageAware.d(), fadeDurationMs);
        }
    }

    private static void fadeIn(View view, int durationMillis) {
        if (view != null) {
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(durationMillis);
            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeInAnimation);
        }
    }

}
