/*
 * Opens the gallery picker, dropping taps that arrive less than 2000 ms after the last accepted
 * one.
 */
package com.pelrozo.supernatural;

import android.os.SystemClock;
import android.view.View;

final class ThrottledRetakeClickListener implements View.OnClickListener {
    final MainActivity activity;

    ThrottledRetakeClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    public final void onClick(View paramView) {
        long now = SystemClock.elapsedRealtime();
        // Only accepted taps move lastGalleryTime, so rapid tapping can't keep extending the
        // lockout.
        if (now - this.activity.lastGalleryTime >= 2000L) {
            this.activity.lastGalleryTime = now;
            this.activity.openGalleryPicker();
        }
    }
}
