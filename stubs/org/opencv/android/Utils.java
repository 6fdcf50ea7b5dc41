/*
 * Stand-in for OpenCV's Android bitmap conversion: Debian's OpenCV has no Android part.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Fills mat with the bitmap's pixels as an RGBA CV_8UC4 Mat of its size. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        // Any bitmap config is read here, while OpenCV's converter accepts only ARGB_8888 and
        // RGB_565.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[argb.length * 4];
        for (int p = 0; p < argb.length; p++) {
            rgba[p * 4] = (byte) (argb[p] >> 16);
            rgba[p * 4 + 1] = (byte) (argb[p] >> 8);
            rgba[p * 4 + 2] = (byte) argb[p];
            rgba[p * 4 + 3] = (byte) (argb[p] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
