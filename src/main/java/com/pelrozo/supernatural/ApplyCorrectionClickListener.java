/*
 * Handles the done action after a successful detection: it hides the correction layout and done
 * item, shows progress, and starts a SaveOverlayTask with the detection task's image, overlay
 * bitmap, path, points and elapsed time.
 */
package com.pelrozo.supernatural;

import android.view.View;
import android.widget.FrameLayout;

final class ApplyCorrectionClickListener implements View.OnClickListener{
    final EyeDetectionTask task;
    final FrameLayout layout;

    ApplyCorrectionClickListener(EyeDetectionTask paramEyeDetectionTask, FrameLayout paramFrameLayout) {
        this.task = paramEyeDetectionTask;
        this.layout = paramFrameLayout;
    }

    public final void onClick(View paramView) {
        this.layout.setVisibility(View.GONE);
        this.task.activity.doneMenuItem.setVisible(false);
        this.task.activity.progressBar.setVisibility(View.VISIBLE);
        new SaveOverlayTask(this.task.activity, this.task.image, this.task.activity.eyeBitmap, this.task.imagePath, this.task.eyePoints, this.task.elapsedMs).execute(new Void[0]);
        // The save task has already been given its own references, so the correction session can
        // be released and cleared straight after it starts.
        this.task.activity.correctionSession.release();
        this.task.activity.correctionSession = null;
        System.gc();
    }
}
