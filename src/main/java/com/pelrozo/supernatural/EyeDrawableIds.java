package com.pelrozo.supernatural;

/**
 * Literal resource ids only match while the generated resource numbering stays unchanged.
 */
public final class EyeDrawableIds {
    // Drawable resource ids of the eye overlays
    public static final int[] eyeDrawableIds = {
        2130837583, 
        2130837584, 
        2130837585, 
        2130837586, 
        2130837587, 
        2130837588, 
        2130837589, 
        2130837590, 
        2130837591};
}
