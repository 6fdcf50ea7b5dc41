/*
 * Stand-in for OpenCV's Android loader: Debian's OpenCV has no Android part. It loads the host's OpenCV
 * JNI library, which Debian's org.opencv classes never load themselves.
 */
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {

    public static boolean initDebug() {
        // A failed load throws here, where OpenCV's loader returns false.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        return true;
    }
}
