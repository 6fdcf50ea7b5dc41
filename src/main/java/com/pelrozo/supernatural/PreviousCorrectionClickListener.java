package com.pelrozo.supernatural;

import android.view.View;

final class PreviousCorrectionClickListener implements View.OnClickListener {
    final EyeDetectionTask task;

    PreviousCorrectionClickListener(EyeDetectionTask paramEyeDetectionTask) {
        this.task = paramEyeDetectionTask;
    }

    public final void onClick(View paramView) {
        // Steps the correction session back; correctionSession is set only after a successful
        // detection.
        this.task.activity.correctionSession.previous();
    }
}
