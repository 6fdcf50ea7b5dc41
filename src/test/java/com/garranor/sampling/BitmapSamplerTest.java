/*
 * Checks BitmapSampler's size arithmetic on fixed sizes: the target size drawn from a view-aware
 * wrapper, the sample size for fit-inside and crop with and without power-of-two rounding, the
 * texture-limit cap, and the scale factor.
 */
package com.garranor.sampling;

import static org.junit.Assert.assertEquals;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapSamplerTest {

    private static final ImageSize PHOTO = new ImageSize(4000, 3000);
    private static final ImageSize SQUARE = new ImageSize(1000, 1000);

    @Test
    public void imageSizeTakesTheTargetForEachUnknownSide() {
        // The wrapper knows only a height of 300; its width 0 is filled from the 500 px target
        // width.
        ImageSize size = BitmapSampler.calcImageSize(new NonViewAware(new ImageSize(0, 300), ViewScaleType.CROP),
                new ImageSize(500, 600));
        assertEquals(500, size.getWidth());
        assertEquals(300, size.getHeight());
    }

    @Test
    public void inSampleSizeFitsInsideOrCropsThenKeepsUnderTheTextureLimit() {
        // 4000x3000 into 1000x1000: the exact sample is the larger ratio 4 for fit-inside and the
        // smaller ratio 3 for crop, while the power-of-two variant stops at 2 in both cases.
        assertEquals(2, BitmapSampler.computeInSampleSize(PHOTO, SQUARE, ViewScaleType.FIT_INSIDE, true));
        assertEquals(4, BitmapSampler.computeInSampleSize(PHOTO, SQUARE, ViewScaleType.FIT_INSIDE, false));
        assertEquals(2, BitmapSampler.computeInSampleSize(PHOTO, SQUARE, ViewScaleType.CROP, true));
        assertEquals(3, BitmapSampler.computeInSampleSize(PHOTO, SQUARE, ViewScaleType.CROP, false));
        // a source smaller than the target is not sampled up
        assertEquals(1, BitmapSampler.computeInSampleSize(SQUARE, PHOTO, ViewScaleType.CROP, false));
        // 5000 px exceeds the 2048 px texture limit: doubling gives 4, stepping 3
        ImageSize wide = new ImageSize(5000, 1000);
        // The view alone needs no sampling; 5000 / 2 = 2500 px is still above the limit while 5000
        // / 3 ≈ 1667 px is not.
        assertEquals(4, BitmapSampler.computeInSampleSize(wide, wide, ViewScaleType.FIT_INSIDE, true));
        assertEquals(3, BitmapSampler.computeInSampleSize(wide, wide, ViewScaleType.FIT_INSIDE, false));
        assertEquals(3, BitmapSampler.computeMaxSampleSize(wide));
    }

    @Test
    public void scaleFactorShrinksOnlyUnlessStretched() {
        ImageSize view = new ImageSize(500, 500);
        // Fit-inside takes the smaller ratio 500 / 2000 = 0.25 and crop the larger 500 / 1000 =
        // 0.5; a 100 px image stays at 1 unless stretching is allowed, and then it scales by 500 /
        // 100 = 5.
        assertEquals(0.25f, BitmapSampler.computeScaleFactor(new ImageSize(2000, 1000), view, ViewScaleType.FIT_INSIDE, false), 0);
        assertEquals(0.5f, BitmapSampler.computeScaleFactor(new ImageSize(2000, 1000), view, ViewScaleType.CROP, false), 0);
        assertEquals(1f, BitmapSampler.computeScaleFactor(new ImageSize(100, 100), view, ViewScaleType.CROP, false), 0);
        assertEquals(5f, BitmapSampler.computeScaleFactor(new ImageSize(100, 100), view, ViewScaleType.CROP, true), 0);
    }
}
