/*
 * Produces a cheap blur by drawing the source with filtering onto a bitmap one eighth its size,
 * then running a stack blur on that small copy. The stack blur keeps a circular buffer of the last
 * diameter pixels for each channel and updates running weighted sums as the window slides, so each
 * output pixel costs the same work at any radius. The first pass blurs each row into separate red,
 * green and blue arrays, and the second pass blurs those columns and writes the result back with
 * the original alpha.
 */
package com.pelrozo.supernatural;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

final class FastBlur {

    static Bitmap blur(Bitmap sentBitmap, float radius) {
        // Integer truncation: a 1000x750 source gives a 125x93 bitmap.
        int scaledWidth = (int) (sentBitmap.getWidth() / 8.0f);
        int scaledHeight = (int) (sentBitmap.getHeight() / 8.0f);
        Bitmap resultBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.scale(0.125f, 0.125f);
        Paint paint = new Paint();
        // Filters the downscale instead of sampling
        // single pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sentBitmap, 0.0f, 0.0f, paint);
        // A radius of 40 gives 4; any radius below 10 truncates to 0, stackBlur then leaves the
        // bitmap unchanged, and only the downscale applies. The small copy is returned, not
        // stackBlur's return value.
        int blurRadius = (int) (radius / 10.0f);
        stackBlur(resultBitmap, blurRadius);
        return resultBitmap;
    }

    // blurs the bitmap in place, first along rows and then along columns
    private static Bitmap stackBlur(Bitmap sentBitmap, int radius) {
        // Returns null and leaves the bitmap untouched; blur ignores the return value.
        if (radius <= 0) {
            return null;
        }
        int width = sentBitmap.getWidth();
        int height = sentBitmap.getHeight();
        int[] pixels = new int[width * height];
        sentBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMinusOne = width - 1;
        int heightMinusOne = height - 1;
        int pixelCount = width * height;
        int diameter = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // Caches clamped neighbour positions: column indices in the row pass and row offsets in
        // the column pass, so it is sized for the larger dimension.
        int[] vmin = new int[Math.max(width, height)];
        // The weights run 1, 2, ..., radius+1, ..., 2, 1 and sum to (radius+1)^2, which equals
        // divisor; for radius 4 they are 1 to 5 and back, totalling 25. dv maps any weighted sum
        // up to 255*divisor straight to its average, so no per-pixel division is needed.
        int factor = (diameter + 1) >> 1;
        int divisor = factor * factor;
        int[] dv = new int[256 * divisor];
        for (int i = 0; i < 256 * divisor; i++) {
            dv[i] = i / divisor;
        }
        int[][] stack = new int[diameter][3];
        int radiusPlusOne = radius + 1;
        int index = 0;
        for (int y = 0; y < height; y++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOut = 0;
            int gOut = 0;
            int bOut = 0;
            int rIn = 0;
            int gIn = 0;
            int bIn = 0;
            // Seeds this row's window with offsets -radius..radius, clamped to the first and last
            // column; the centre and the left half go into the out sums, the right half into the
            // in sums.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[index + Math.min(widthMinusOne, Math.max(i, 0))];
                int[] stackPixel = stack[i + radius];
                stackPixel[0] = (pixel & 0xff0000) >> 16;
                stackPixel[1] = (pixel & 0x00ff00) >> 8;
                stackPixel[2] = (pixel & 0x0000ff);
                int rbs = radiusPlusOne - Math.abs(i);
                rSum += stackPixel[0] * rbs;
                gSum += stackPixel[1] * rbs;
                bSum += stackPixel[2] * rbs;
                if (i > 0) {
                    rIn += stackPixel[0];
                    gIn += stackPixel[1];
                    bIn += stackPixel[2];
                } else {
                    rOut += stackPixel[0];
                    gOut += stackPixel[1];
                    bOut += stackPixel[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                // Each step emits the current average, drops the left half's contribution,
                // replaces the oldest stack entry with the pixel radius+1 to the right, and moves
                // the new centre from the in sums to the out sums.
                reds[index] = dv[rSum];
                greens[index] = dv[gSum];
                blues[index] = dv[bSum];
                rSum -= rOut;
                gSum -= gOut;
                bSum -= bOut;
                int[] stackStart = stack[((stackPointer - radius) + diameter) % diameter];
                rOut -= stackStart[0];
                gOut -= stackStart[1];
                bOut -= stackStart[2];
                // The clamped column depends only on x, so it is computed on the first row and
                // reused for the rest.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, widthMinusOne);
                }
                int pixel = pixels[y * width + vmin[x]];
                stackStart[0] = (pixel & 0xff0000) >> 16;
                stackStart[1] = (pixel & 0x00ff00) >> 8;
                stackStart[2] = (pixel & 0x0000ff);
                rIn += stackStart[0];
                gIn += stackStart[1];
                bIn += stackStart[2];
                rSum += rIn;
                gSum += gIn;
                bSum += bIn;
                stackPointer = (stackPointer + 1) % diameter;
                int[] stackIn = stack[stackPointer % diameter];
                rOut += stackIn[0];
                gOut += stackIn[1];
                bOut += stackIn[2];
                rIn -= stackIn[0];
                gIn -= stackIn[1];
                bIn -= stackIn[2];
                index++;
            }
        }
        for (int x = 0; x < width; x++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOut = 0;
            int gOut = 0;
            int bOut = 0;
            int rIn = 0;
            int gIn = 0;
            int bIn = 0;
            // Starts radius rows above the top; max(0, yp) clamps those rows to row 0, and yp
            // stops advancing past the last row, so a short image repeats its bottom row.
            int yp = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                int yi = Math.max(0, yp) + x;
                int[] stackOut = stack[i + radius];
                stackOut[0] = reds[yi];
                stackOut[1] = greens[yi];
                stackOut[2] = blues[yi];
                int rbs = radiusPlusOne - Math.abs(i);
                rSum += reds[yi] * rbs;
                gSum += greens[yi] * rbs;
                bSum += blues[yi] * rbs;
                if (i > 0) {
                    rIn += stackOut[0];
                    gIn += stackOut[1];
                    bIn += stackOut[2];
                } else {
                    rOut += stackOut[0];
                    gOut += stackOut[1];
                    bOut += stackOut[2];
                }
                if (i < heightMinusOne) {
                    yp += width;
                }
            }
            index = x;
            int stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // Keeps the source alpha, which the row pass dropped, and packs in the averaged
                // channels.
                pixels[index] = (pixels[index] & 0xff000000) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];
                rSum -= rOut;
                gSum -= gOut;
                bSum -= bOut;
                int[] stackStart = stack[((stackPointer - radius) + diameter) % diameter];
                rOut -= stackStart[0];
                gOut -= stackStart[1];
                bOut -= stackStart[2];
                if (x == 0) {
                    // Stored as a pixel offset (row times width), computed on the first column and
                    // reused for the others.
                    vmin[y] = Math.min(y + radiusPlusOne, heightMinusOne) * width;
                }
                int pixel = x + vmin[y];
                stackStart[0] = reds[pixel];
                stackStart[1] = greens[pixel];
                stackStart[2] = blues[pixel];
                rIn += stackStart[0];
                gIn += stackStart[1];
                bIn += stackStart[2];
                rSum += rIn;
                gSum += gIn;
                bSum += bIn;
                stackPointer = (stackPointer + 1) % diameter;
                int[] stackIn = stack[stackPointer];
                rOut += stackIn[0];
                gOut += stackIn[1];
                bOut += stackIn[2];
                rIn -= stackIn[0];
                gIn -= stackIn[1];
                bIn -= stackIn[2];
                index += width;
            }
        }
        sentBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return sentBitmap;
    }
}
