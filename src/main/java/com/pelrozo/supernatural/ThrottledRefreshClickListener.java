/*
 * Switches camera at most once per second, then refreshes the flash icon from the controller's
 * flash cycler.
 */
package com.pelrozo.supernatural;

import android.os.SystemClock;
import android.view.View;

final class ThrottledRefreshClickListener implements View.OnClickListener{
    final MainActivity activity;

    ThrottledRefreshClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    public final void onClick(View paramView){
        long now = SystemClock.elapsedRealtime();
        if (now - this.activity.lastSwitchTime >= 1000L) {
            this.activity.lastSwitchTime = now;
            if (this.activity.cameraController != null) {
                this.activity.cameraController.switchCamera();
                // Read after switchCamera returns, so the icon reflects whatever state the switch
                // left in the cycler.
                this.activity.updateFlashIcon(this.activity.cameraController.flashManager);
            }
        }
    }
}
