/*
 * Opens the eye chooser, ignoring taps that come within 300 ms of the last accepted one.
 */
package com.pelrozo.supernatural;

import android.os.SystemClock;
import android.view.View;

final class ThrottledAnalyzeClickListener implements View.OnClickListener{
    final MainActivity activity;

    ThrottledAnalyzeClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    public final void onClick(View paramView) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so wall-clock changes don't affect the throttle; taps at
        // 1000 and 1200 ms open the chooser once.
        if (now - this.activity.lastEyeTime >= 300L) {
            this.activity.lastEyeTime = now;
            this.activity.showEyeChooser();
        }
    }
}
