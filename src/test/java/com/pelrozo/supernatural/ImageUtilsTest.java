/*
 * Tests ImageUtils helpers and MakeAndShare's native eye routines on tiny inputs whose results can
 * be checked by hand: EXIF orientation applied to a 2x3 matrix, the numbered selfie file name, the
 * preview size fallback, and alpha overlay with clipping.
 */
package com.pelrozo.supernatural;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    /** A 2x3 image 1 2 3 / 4 5 6, turned by EXIF orientation; returns its pixels, then its rows. */
    private static byte[] turned(String orientation) throws Exception {
        File file = Device.photo("no_face.jpg");
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        Mat mat = new Mat(2, 3, CvType.CV_8UC1);
        mat.put(0, 0, 1, 2, 3, 4, 5, 6);
        ImageUtils.applyExifOrientation(mat, file.getPath());
        // mat.get reads row by row from (0, 0), so the first six bytes hold every pixel whether
        // the result is 2x3 or 3x2.
        byte[] result = new byte[7];
        mat.get(0, 0, result);
        result[6] = (byte) mat.rows();
        return result;
    }

    @Test
    public void exifOrientationTurnsMirrorsOrKeepsTheImage() throws Exception {
        OpenCVLoader.initDebug();
        // Tag 1 keeps the image, 2 mirrors it left to right and 3 turns it half way round; 6 turns
        // it clockwise into rows 4 1 / 5 2 / 6 3, and 8 anticlockwise into 3 6 / 2 5 / 1 4.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 2}, turned("1"));
        assertArrayEquals(new byte[] {3, 2, 1, 6, 5, 4, 2}, turned("2"));
        assertArrayEquals(new byte[] {6, 5, 4, 3, 2, 1, 2}, turned("3"));
        assertArrayEquals(new byte[] {4, 1, 5, 2, 6, 3, 3}, turned("6"));
        assertArrayEquals(new byte[] {3, 6, 2, 5, 1, 4, 3}, turned("8"));
    }

    @Test
    public void selfiePathTakesTheFirstFreePrefix() throws Exception {
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Selfie/";
        // Only the source's file name is kept; a free name gets no prefix, and once a.jpg and
        // 2_a.jpg exist the next is 3_a.jpg.
        assertEquals(folder + "a.jpg", ImageUtils.getUniqueSelfiePath("/sdcard/DCIM/Camera/a.jpg"));
        assertTrue(new File(folder + "a.jpg").createNewFile());
        assertTrue(new File(folder + "2_a.jpg").createNewFile());
        assertEquals(folder + "3_a.jpg", ImageUtils.getUniqueSelfiePath("/sdcard/DCIM/Camera/a.jpg"));
    }

    @Test
    public void previewSizeWithoutRatioMatchIsNearestInHeightEarlierOnTie() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Camera camera = Camera.open(0);
        // None of the sizes is 4:3; 1280x720 is 400 away in height, and first wins the tie because
        // it comes before tie in the list.
        Camera.Size first = camera.new Size(640, 360);
        Camera.Size tie = camera.new Size(400, 280);
        Camera.Size far = camera.new Size(1280, 720);
        // the display's shorter side is 320: 360 and 280 are both 40 away
        assertEquals(first, ImageUtils.chooseOptimalPreviewSize(activity, Arrays.asList(far, first, tie), 4.0 / 3));
    }

    @Test
    public void overlayLaysAlphaBlendedEyesClippedToThePhoto() {
        MakeAndShare activity = Robolectric.buildActivity(MakeAndShare.class).get();
        OpenCVLoader.initDebug();
        // The native methods on MakeAndShare live in this library, and OpenCV's native code,
        // loaded by initDebug, must be up before any Mat is made.
        System.loadLibrary("selfie_module");
        Mat photo = new Mat(10, 10, CvType.CV_8UC3, new Scalar(0, 0, 0));
        Mat eye = new Mat(4, 4, CvType.CV_8UC4, new Scalar(200, 100, 50, 255));
        long photoAddr = photo.getNativeObjAddr();
        assertFalse(activity.nativeOverlayEyes(photoAddr, eye.getNativeObjAddr(), new double[0][]));
        assertFalse(activity.nativeOverlayEyes(photoAddr, eye.getNativeObjAddr(), new double[][] {{20, 20, 4, 4}}));
        assertTrue(activity.nativeOverlayEyes(photoAddr, eye.getNativeObjAddr(), new double[][] {{8, 8, 4, 4}}));
        // The 4x4 eye at (8, 8) covers only pixels 8 and 9 on each axis, so (9, 9) takes its
        // colour and (7, 7) stays black.
        assertArrayEquals(new double[] {200, 100, 50}, photo.get(9, 9), 0);
        assertArrayEquals(new double[] {0, 0, 0}, photo.get(7, 7), 0);
        eye.setTo(new Scalar(200, 100, 50, 128));
        activity.nativeOverlayEyes(photoAddr, eye.getNativeObjAddr(), new double[][] {{0, 0, 4, 4}});
        // Alpha 128 of 255 blends 200 over black to about 200 × 128 / 255 ≈ 100.
        assertEquals(100, photo.get(1, 1)[0], 1);
        // no cascade: no eyes
        assertEquals(0, activity.nativeDetectEyes(photoAddr, "", "").length);
    }
}
