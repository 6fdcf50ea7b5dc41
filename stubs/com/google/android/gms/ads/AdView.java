/*
 * Stand-in for AdMob's banner view (ad services are not rebuilt here): a plain view that takes the ad
 * request and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad for the request: the stand-in loads none. */
    public void loadAd(AdRequest request) {
    }
}
