/*
 * Autofocus callback that ignores whether focus succeeded and always asks the preview to take the
 * picture at once.
 */
package com.pelrozo.supernatural;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback{

    final CameraPreview preview;

    AutoFocusListener(CameraPreview cameraPreview) {
        preview = cameraPreview;
    }

    @Override
    public final void onAutoFocus(boolean focusSuccess, Camera camera) {
        preview.takePictureNow();
    }
}
