/*
 * Steps the flash cycler to its next mode, updates the flash icon and applies the mode to the
 * camera, with taps throttled to one per 300 ms.
 */
package com.pelrozo.supernatural;

import android.os.SystemClock;
import android.view.View;

final class ThrottledNextEyeClickListener implements View.OnClickListener {
    final MainActivity activity;

    ThrottledNextEyeClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    public final void onClick(View paramView) {
        long now = SystemClock.elapsedRealtime();
        if (now - this.activity.lastFlashTime < 300L) return;
        // The timestamp is set before the null and empty checks, so even a tap that changes
        // nothing starts a new 300 ms window.
        this.activity.lastFlashTime = now;
        if (this.activity.cameraController == null) return;

        PersistentCycler localPersistentCycler = this.activity.cameraController.flashManager;

        if (localPersistentCycler == null) return;

        if (localPersistentCycler.isEmpty()) return;

        // advance also records the new position under the cycler's current key.
        localPersistentCycler.advance();
        this.activity.updateFlashIcon(localPersistentCycler);
        this.activity.cameraController.updateFlashMode();
    }
}
