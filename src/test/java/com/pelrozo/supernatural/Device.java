/*
 * The DeviceCamera shadow and cameras() set up two cameras whose static state tests read and
 * change. photo copies test resources onto external storage. openResult sends the app's AsyncTasks
 * to a paused executor, so MakeAndShare is built first and its detection runs afterwards. await
 * polls for work that finishes on other threads.
 */
package com.pelrozo.supernatural;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Plays the device for the tests: photos on its storage, its cameras and its preview surface. */
final class Device {

    /** The device's camera: records the one opened, can refuse to open, and hands takePicture jpeg. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Last camera returned by open; takePicture passes it to the callback and tests inspect it
         * through shadowOf.
         */
        static Camera opened;
        static boolean broken;
        /**
         * Static, so values set by one test would remain for the next; cameras() puts broken and
         * jpeg back to their defaults.
         */
        static byte[] jpeg = new byte[0];

        @Implementation
        protected static Camera open(int id) {
            if (broken) {
                // Thrown before ShadowCamera.open, so opened still refers to the previous camera.
                throw new RuntimeException("camera in use");
            }
            opened = ShadowCamera.open(id);
            return opened;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            // The shutter and raw callbacks are ignored; the jpeg callback runs at once on the
            // calling thread.
            callback.onPictureTaken(jpeg, opened);
        }
    }

    /** A back camera (0) and a front camera (1), both with continuous focus and flash off, auto and on. */
    static void cameras() {
        DeviceCamera.broken = false;
        DeviceCamera.jpeg = new byte[0];
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The id doubles as the facing value: CameraInfo.CAMERA_FACING_BACK is 0 and
            // CAMERA_FACING_FRONT is 1.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            // Opened only to reach its parameters, then released so the app can open it again.
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "continuous-picture");
            camera.release();
        }
    }

    /** The preview surface: the holder a device hands surfaceChanged once the SurfaceView has its surface. */
    static ShadowSurfaceView.FakeSurfaceHolder surface() {
        return new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(0));
            }
        };
    }

    /** Waits for the app's background work, running what it hands the main thread, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
        // posted results are delivered.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Copies a test photo onto the device's DCIM folder. */
    static File photo(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        try (InputStream in = Device.class.getResourceAsStream("/" + name)) {
            // REPLACE_EXISTING lets a test copy the same photo again and get the untouched
            // resource back after the app or test has changed the file.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The app's AsyncTasks; they run once the screen is up, as detection takes longer than a frame. */
    static PausedExecutorService background;

    /** Starts the result screen with intent, then lets its detection run. */
    static MakeAndShare openResult(Intent intent) {
        background = new PausedExecutorService();
        // Must come before the activity is built, so tasks started during setup queue on the
        // paused executor instead of running.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MakeAndShare activity = Robolectric.buildActivity(MakeAndShare.class, intent).setup().get();
        runBackground();
        return activity;
    }

    /** Opens the result screen as MainActivity does, with IMAGE_URL. */
    static MakeAndShare openResult(File photo) {
        return openResult(new Intent().putExtra("IMAGE_URL", photo.getAbsolutePath()));
    }

    static void runBackground() {
        // Runs the queued tasks, then idles the main looper so their results reach the activity on
        // the main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
