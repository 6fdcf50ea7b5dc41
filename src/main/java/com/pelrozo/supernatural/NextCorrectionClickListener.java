package com.pelrozo.supernatural;

import android.view.View;

final class NextCorrectionClickListener implements View.OnClickListener {
    final EyeDetectionTask task;

    NextCorrectionClickListener(EyeDetectionTask paramEyeDetectionTask) {
        this.task = paramEyeDetectionTask;
    }

    public final void onClick(View paramView) {
        // Steps the correction session forward; correctionSession is set only after a successful
        // detection.
        this.task.activity.correctionSession.next();
    }
}
