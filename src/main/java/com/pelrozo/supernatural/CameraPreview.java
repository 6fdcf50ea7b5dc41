/*
 * Owns the camera device behind one preview surface: it opens and configures the camera, sizes the
 * surface view to cover its container, and runs capture and autofocus. Both the surface callbacks
 * and the resume call lead to startPreview, which runs only after resume has cleared the paused
 * flag and a surface has been stored, so whichever of the two comes last starts the preview.
 * openCamera always releases any open camera first. releaseCamera resets previewState and
 * focusPending, which capture and triggerAutoFocus check. The camera id and the flash manager's
 * serialized state are read from default shared preferences in the constructor and written back in
 * pause.
 */
package com.pelrozo.supernatural;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public final class CameraPreview implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Callback for focus passes started by triggerAutoFocus; one instance is reused for every
     * request.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new FocusTimestampCallback(this);
    int cameraId = 0;
    /**
     * Read by capture; no method in this class assigns it.
     */
    long lastAutoFocusTime = 0;
    /**
     * Starts true, so surface callbacks that arrive before resume store the holder but do not
     * start the preview.
     */
    private boolean previewPaused = true;
    /**
     * Set by openCamera when the chosen focus mode is available; it gates autofocus in capture,
     * takePictureNow and triggerAutoFocus.
     */
    private boolean autoFocusSupported = false;
    /**
     * 1 once camera.startPreview has succeeded, 0 after releaseCamera; capture works only at 1.
     */
    private int previewState = 0;
    /**
     * 1 while a triggerAutoFocus request is outstanding; releaseCamera resets it to 0.
     */
    int focusPending = 0;
    Activity activity;
    private View previewContainer;
    public PersistentCycler flashManager;
    private SurfaceView surfaceView;

    public CameraPreview(Activity activity, SurfaceView surfaceView) {
        // Keeps the default id 0, so a device with at most one camera ignores the saved id, whose
        // fallback here is 1.
        int cameraID = cameraId;
        this.activity = activity;
        previewContainer = activity.findViewById(R.id.previewSurfaceHolder);
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(activity);
        cameraId = preferenceManager.getInt("CURRENT_CAMERA_ID", 1);
        if (Camera.getNumberOfCameras() <= 1) {
            cameraId = cameraID;
        }
        flashManager = new PersistentCycler();
        String flashCameraState = preferenceManager.getString("FLASH_CAMERA_STATES", "");
        // Loaded before any camera is opened; openCamera later calls reset and add on this same
        // manager.
        flashManager.load(flashCameraState);
        this.surfaceView = surfaceView;
        SurfaceHolder holder = this.surfaceView.getHolder();
        // The holder type camera previews used before it was
        // deprecated.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);

    }

    /**
     * Toggles only when more than one camera exists; openCamera releases the current camera before
     * opening the other, and the preview then restarts on the stored surface.
     */
    public final void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            if (cameraId == 0) {
                cameraId = 1;
            } else {
                cameraId = 0;
            }
            camera = openCamera();
            startPreview();
        }
    }

    public final void startPreview() {
        Camera.Size previewSize;
        float ratio;
        int height;
        int width;
        ViewGroup.LayoutParams layoutParams;
        // Needs resume to have run, the activity to still be alive and a surface from
        // surfaceChanged; otherwise the call does nothing, and surfaceChanged or resume calls it
        // again later.
        if (previewPaused || activity.isFinishing() || surfaceHolder == null) {
            return;
        }
        if (camera == null) {
            camera = openCamera();
            // Opening failed, and openCamera has already shown a toast.
            if (camera == null) return;

        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        ratio = ((float)previewSize.width) / ((float)previewSize.height);
        height = previewContainer.getHeight();
        width = previewContainer.getWidth();
        layoutParams = surfaceView.getLayoutParams();
        // The display is rotated 90 degrees, so on screen the preview is ratio times taller than
        // it is wide; the surface grows to cover the container on both axes and overflows on one.
        // For a 1280x720 preview (ratio 1.78) in a 1000x1600 container, 1.78 > 1.6, so the width
        // stays 1000 and the height becomes 1777.
        if (ratio <= ((float) height) / ((float) width)) {
            layoutParams.height = height;
            layoutParams.width = (int) (((float) height) / ratio);
        } else {
            layoutParams.height = (int) (ratio * ((float) width));
            layoutParams.width = width;
        }
        surfaceView.setLayoutParams(layoutParams);
        try {
            camera.startPreview();
            previewState = 1;
            return;
        } catch (RuntimeException e) {
            Toast.makeText(activity, R.string.failed_to_start_camera_preview,
                    Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Each call first releases any open camera, so the caller must store the returned instance;
     * null means opening failed and a toast was shown.
     */
    private Camera openCamera() {
        releaseCamera();
        Camera camera;
            try {
                // Camera.open(int) exists only from API 9; older versions open the default camera
                // and ignore cameraId.
                if (android.os.Build.VERSION.SDK_INT >= 9) {
                    camera = Camera.open(cameraId);
                } else {
                    camera = Camera.open();
                }
            } catch (RuntimeException e) {
                Toast.makeText(activity, R.string.failed_to_open_camera, Toast.LENGTH_LONG).show();
                return null;
            }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("orientation", "portrait");
        List<String> focusModes = parameters.getSupportedFocusModes();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // API 14 and up use continuous-picture focus and older versions use plain auto; if the
        // mode is missing, autoFocusSupported becomes false and every autofocus call in this class
        // is skipped.
        if (focusModes != null) {
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                if (focusModes.contains("continuous-picture")) {
                    parameters.setFocusMode("continuous-picture");
                    autoFocusSupported = true;

                } else {
                    autoFocusSupported = false;
                }

            } else {
                if (focusModes.contains("auto")) {
                    parameters.setFocusMode("auto");
                    autoFocusSupported = true;

                } else {
                    autoFocusSupported = false;
                }
            }
        } else {
            autoFocusSupported = false;
        }
        // The manager is reset for this camera id and refilled in the order off, auto, on, with
        // only the modes the hardware lists; restoreIndex runs after all adds, and the flash mode
        // is set only when at least one mode was added.
        flashManager.reset(cameraId);
        if (flashModes != null) {
            if (flashModes.contains("off")) {
                flashManager.add("off", R.drawable.flash_off);
            }
            if (flashModes.contains("auto")) {
                flashManager.add("auto", R.drawable.flash_auto);
            }
            if (flashModes.contains("on")) {
                flashManager.add("on", R.drawable.flash_on);
            }
            flashManager.restoreIndex();
            if (!flashManager.isEmpty()) {
                parameters.setFlashMode(flashManager.currentName());
            }
        }
        if (cameraId == 0) {
            parameters.setRotation(90);
        } else {
            parameters.setRotation(270);
        }
        Camera.Size pictureSize = parameters.getPictureSize();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // Aims for the width/height ratio of the picture size; chooseOptimalPreviewSize falls back
        // to the nearest height when no size matches it.
        Camera.Size optimalSize = ImageUtils.chooseOptimalPreviewSize(activity, previewSizes,
                ((double)pictureSize.width) / ((double)pictureSize.height));
        if (!parameters.getPreviewSize().equals(optimalSize)) {
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);

        }
        // All the parameter changes above take effect in this single call.
        camera.setParameters(parameters);
        return camera;
    }

    /**
     * Runs only with an open camera whose preview has started. It either shoots at once or starts
     * a focus pass through an AutoFocusListener, which calls takePictureNow when focusing ends; a
     * RuntimeException on either path shows a toast and restarts the preview.
     */
    public final void capture() {
        if (camera != null) {
            if (previewState == 1) {
                try {
                    // skip a new focus pass if one finished less than five seconds ago
                    if (!autoFocusSupported || System.currentTimeMillis() - lastAutoFocusTime < 5000.0f) {
                        takePictureNow();

                    } else {
                        AutoFocusListener autoFocusListener = new AutoFocusListener(this);
                        camera.autoFocus(autoFocusListener);
                    }
                } catch (RuntimeException e) {
                    Toast.makeText(activity, R.string.failed_to_take_picture, Toast.LENGTH_LONG).show();
                    startPreview();
                }
            }
        }
    }

    /**
     * Assumes an open camera. Cancels an outstanding triggerAutoFocus pass before shooting; the
     * PictureSaver is the third callback of takePicture, so it receives the JPEG bytes.
     */
    public final void takePictureNow() {
        PictureSaver pictureSaver = new PictureSaver(this);
        if (autoFocusSupported && focusPending == 1) {
            camera.cancelAutoFocus();
        }
        camera.takePicture(null, null, pictureSaver);
    }

    /**
     * Skipped when no camera is open, the preview has not started, a request is already
     * outstanding or focus is unsupported; focusPending is set before the call so that overlapping
     * triggers are ignored.
     */
    public final void triggerAutoFocus() {
        if (camera != null) {
            if (previewState != 0 && focusPending != 1 && autoFocusSupported) {
                focusPending = 1;
                camera.autoFocus(autoFocusCallback);
            }
        }
    }

    /**
     * Needs an open camera; it reads the parameters, changes only the flash mode to the manager's
     * current entry and writes them back.
     */
    public final void updateFlashMode() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashManager.currentName());
        camera.setParameters(parameters);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Only a real surface is kept; the preview starts here only if it is not already running,
        // and startPreview still refuses while the paused flag is set.
        if (surfaceHolder.getSurface() != null) {
            this.surfaceHolder = surfaceHolder;
            if (previewState == 0) {
                startPreview();
            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder first keeps startPreview off the dead surface until the next
        // surfaceChanged.
        this.surfaceHolder = null;
        releaseCamera();
    }

    /**
     * Sets the flag before releasing, so surface callbacks that arrive while paused cannot restart
     * the preview; apply writes the preferences asynchronously.
     */
    public final void pause() {
        previewPaused = true;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("CURRENT_CAMERA_ID", cameraId).putString("FLASH_CAMERA_STATES", flashManager.serialize()).apply();
        releaseCamera();
    }

    /**
     * Stops any focus pass and the preview before releasing, and resets the state flags so capture
     * and triggerAutoFocus do nothing until a new preview starts.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.cancelAutoFocus();
            focusPending = 0;
            camera.stopPreview();
            camera.release();
            camera = null;
            previewState = 0;
        }
    }



    /**
     * Opens the camera at once; if the surface already exists the preview starts here, otherwise
     * surfaceChanged starts it later.
     */
    public final void resume() {
        previewPaused = false;
        camera = openCamera();
        if (surfaceHolder != null && previewState == 0) {
            startPreview();



        }
    }

}
