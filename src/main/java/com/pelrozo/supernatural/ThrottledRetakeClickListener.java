package com.pelrozo.supernatural;

import android.os.SystemClock;
import android.view.View;

final class ThrottledRetakeClickListener implements View.OnClickListener {
    final MainActivity activity;

    ThrottledRetakeClickListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    public final void onClick(View paramView) {
        long l = SystemClock.elapsedRealtime();
        // A two-second gap is required between gallery openings, so a double tap opens the picker
        // only once.
        if (l - this.activity.lastFlashTime >= 2000L) {
            this.activity.lastFlashTime = l;
            this.activity.openGalleryPicker();
        }
    }
}
