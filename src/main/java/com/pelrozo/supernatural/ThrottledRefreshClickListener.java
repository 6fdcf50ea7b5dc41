package com.pelrozo.supernatural;

import android.os.SystemClock;
import android.view.View;

final class ThrottledRefreshClickListener implements View.OnClickListener{
    final MainActivity activity;

    ThrottledRefreshClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    public final void onClick(View paramView){
        long l = SystemClock.elapsedRealtime();
        // Clicks within one second of the last accepted one are ignored, timed on the monotonic
        // elapsed clock.
        if (l - this.activity.lastClickTime >= 1000L) {
            this.activity.lastClickTime = l;
            if (this.activity.cameraController != null) {
                this.activity.cameraController.switchCamera();
                this.activity.updateFlashIcon(this.activity.cameraController.flashManager);
            }
        }
    }
}
