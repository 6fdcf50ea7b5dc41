/*
 * Autofocus completion callback that clears the preview's focusPending flag and records the
 * completion time in milliseconds, whether or not focus succeeded.
 */
package com.pelrozo.supernatural;

import android.hardware.Camera;

final class FocusTimestampCallback implements Camera.AutoFocusCallback {
    final CameraPreview owner;

    FocusTimestampCallback(CameraPreview paramCameraPreview) {
        this.owner = paramCameraPreview;
    }

    public final void onAutoFocus(boolean paramBoolean, Camera paramCamera) {
        this.owner.focusPending = 0;
        this.owner.lastAutoFocusTime = System.currentTimeMillis();
    }
}
