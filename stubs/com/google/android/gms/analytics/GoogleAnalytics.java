/*
 * Stand-in for Google Analytics' entry point (no registry here serves it). It sends nothing: the tracker that
 * newTracker() gives keeps the hits it was sent. The app names no tracking id, so newTracker takes none.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    /**
     * Gives a new object on every call, where Google Analytics hands back one shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** Reports that an activity started; the stand-in has nowhere to report it. */
    public void reportActivityStart(Activity activity) {
    }

    /** Reports that an activity stopped; the stand-in has nowhere to report it. */
    public void reportActivityStop(Activity activity) {
    }

    public Tracker newTracker() {
        return new Tracker();
    }
}
