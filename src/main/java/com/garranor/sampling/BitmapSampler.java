/*
 * Computes decode sample sizes and display scale factors for bitmaps under Universal Image Loader
 * scale types. A static initializer reads the GL maximum texture size once and raises it to at
 * least 2048. Every sample size from computeInSampleSize then passes through fitSampleSize, so the
 * decoded width and height stay within that limit. calcImageSize chooses the target size.
 * computeMaxSampleSize gives the smallest divisor that fits the limit. computeScaleFactor gives a
 * scale to apply after decoding.
 */
package com.garranor.sampling;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class BitmapSampler {
	/**
	 * Square size limit that fitSampleSize and computeMaxSampleSize read; it is set only in the
	 * static block below.
	 */
	private static ImageSize maxTextureSize;

	static {
		final int maxBitmapSize = 2048;
		final int[] maxTextureSizeArray = new int[1];
		android.opengl.GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizeArray, 0);
		// Uses the larger of the reported limit and 2048, so a reported 0 or 1024 still gives a
		// 2048x2048 limit.
		final int maxTextureSize = Math.max(maxTextureSizeArray[0], maxBitmapSize);
		BitmapSampler.maxTextureSize = new ImageSize(maxTextureSize, maxTextureSize);
	}

	/**
	 * Takes the view's width and height, falling back per axis to targetResolution when the view
	 * reports zero or less; for example, a view of 0x300 with a target of 800x600 gives 800x300.
	 */
	public static ImageSize calcImageSize(ImageAware imageSizeScaleInfo, ImageSize targetResolution) {
		int targetWidth = imageSizeScaleInfo.getWidth();
		targetWidth = (targetWidth <= 0) ? targetResolution.getWidth() : targetWidth;
		int targetHeight = imageSizeScaleInfo.getHeight();
		targetHeight = (targetHeight <= 0) ? targetResolution.getHeight() : targetHeight;
		return new ImageSize(targetWidth, targetHeight);
	}

	public static int computeInSampleSize(final ImageSize srcSize, final ImageSize targetSize,
			final ViewScaleType viewScaleType, final boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		// Estimate sample size before we load image
		int sampleSize = 1;
		// FIT_INSIDE keeps doubling while either half-dimension is too large. CROP doubles only
		// while both are, so it stops as soon as one axis covers the target. Source 4000x3000 into
		// 1000x1000 gives 2 in both modes (halves 2000x1500, then 1000x750). Without power-of-two
		// mode, FIT_INSIDE gives max(4,3)=4 and CROP gives min(4,3)=3.
		if (viewScaleType == ViewScaleType.FIT_INSIDE) {
			if (powerOf2Scale) {
				final int halfWidth = srcWidth / 2;
				final int halfHeight = srcHeight / 2;
				while ((halfWidth / sampleSize) > targetWidth || (halfHeight / sampleSize) > targetHeight) {
					sampleSize *= 2;
				}
			} else {
				// Integer division by the target size, so a target width or height of zero throws
				// ArithmeticException.
				sampleSize = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
			}
		} else if (viewScaleType == ViewScaleType.CROP) {
			if (powerOf2Scale) {
				final int halfWidth = srcWidth / 2;
				final int halfHeight = srcHeight / 2;
				while ((halfWidth / sampleSize) > targetWidth && (halfHeight / sampleSize) > targetHeight) {
					sampleSize *= 2;
				}
			} else {
				sampleSize = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
			}
		}
		// Integer division yields 0 when the source is smaller than the target (for example
		// 500/1000), so the floor of 1 means no upscaling through the sample size.
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		sampleSize = fitSampleSize(srcWidth, srcHeight, sampleSize, powerOf2Scale);
		return sampleSize;
	}

	/**
	 * Raises sampleSize until both decoded dimensions fit maxTextureSize, by doubling or by steps
	 * of one. With a 9000-wide source, a 2048 limit and a start of 2, doubling goes 2, 4, 8 (1125
	 * wide). Stepping goes 2, 3, 4, 5 (1800 wide).
	 */
	private static int fitSampleSize(int srcWidth, int srcHeight, int sampleSize, boolean powerOf2Scale) {
		final int maxWidth = maxTextureSize.getWidth();
		final int maxHeight = maxTextureSize.getHeight();
		while ((srcWidth / sampleSize) > maxWidth || (srcHeight / sampleSize) > maxHeight) {
			if (powerOf2Scale) {
				sampleSize *= 2;
			} else {
				sampleSize += 1;
			}
		}
		return sampleSize;
	}

	/**
	 * Returns the larger of ceil(src/max) for each axis. 5000x1000 against 2048 gives 3 and 1, so
	 * 3. A source within the limit gives 1, and a zero-sized source gives 0.
	 */
	public static int computeMaxSampleSize(final ImageSize srcSize) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int maxWidth = maxTextureSize.getWidth();
		final int maxHeight = maxTextureSize.getHeight();

		final int widthScale = (int) Math.ceil((float) srcWidth / maxWidth);
		final int heightScale = (int) Math.ceil((float) srcHeight / maxHeight);

		return Math.max(widthScale, heightScale);
	}

	public static float computeScaleFactor(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int viewWidth = targetSize.getWidth();
		final int viewHeight = targetSize.getHeight();

		final float widthScale = (float) srcWidth / viewWidth;
		final float heightScale = (float) srcHeight / viewHeight;

		// When fitInside is true, the width matches the view and the height follows the aspect
		// ratio. Source 2000x1000 in a 500x500 view under FIT_INSIDE gives scales 4 and 2, so 500x250 and
		// a result of 0.25.
		final boolean fitInside = (viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale) || (viewScaleType == ViewScaleType.CROP && widthScale < heightScale);
		// When fitInside is false, the height matches the view and the width follows the aspect
		// ratio. CROP with 2000x1000 into 500x500 has scales 4 and 2, so fitInside is false,
		// giving 1000x500 and a result of 0.5.
		final int targetWidth = (!fitInside) ? (int) (srcWidth / heightScale) : viewWidth;
		final int targetHeight = (fitInside) ? (int) (srcHeight / widthScale) : viewHeight;

		float scale = 1.0f;
		// Without stretch, only a downscale on both axes changes the result from 1. With stretch,
		// any change on both axes applies, including enlargement. For example, 200x100 in a
		// 500x500 view under FIT_INSIDE targets 500x250: the result is 1 without stretch and 2.5
		// with it.
		if ((!stretch && (targetWidth < srcWidth && targetHeight < srcHeight)) || (stretch && (targetWidth != srcWidth && targetHeight != srcHeight))) {
			scale = (float) targetWidth / srcWidth;
		}

		return scale;
	}

}
