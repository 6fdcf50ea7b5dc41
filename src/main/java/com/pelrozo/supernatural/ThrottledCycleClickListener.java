package com.pelrozo.supernatural;

import android.os.SystemClock;
import android.view.View;

final class ThrottledCycleClickListener implements View.OnClickListener{
    final MainActivity activity;

    ThrottledCycleClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }


    public final void onClick(View paramView){
        long l = SystemClock.elapsedRealtime();
        // At most one capture per second; elapsedRealtime is unaffected by wall-clock changes.
        if (l - this.activity.lastSwitchTime >= 1000L) {
            this.activity.lastSwitchTime = l;
            this.activity.cameraController.capture();
        }
    }
}
