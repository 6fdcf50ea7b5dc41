/*
 * Starts a camera capture, accepting at most one tap per second, measured against the activity's
 * lastCaptureTime.
 */
package com.pelrozo.supernatural;

import android.os.SystemClock;
import android.view.View;

final class ThrottledCycleClickListener implements View.OnClickListener{
    final MainActivity activity;

    ThrottledCycleClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }


    public final void onClick(View paramView){
        long now = SystemClock.elapsedRealtime();
        // A tap 999 ms after the last accepted one is dropped; the timestamp moves only on
        // accepted taps.
        if (now - this.activity.lastCaptureTime >= 1000L) {
            this.activity.lastCaptureTime = now;
            this.activity.cameraController.capture();
        }
    }
}
