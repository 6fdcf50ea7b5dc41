/*
 * Sets up the process before any activity runs: ACRA crash reporting, the Universal Image Loader
 * singleton with its default configuration, and the analytics Tracker that AnalyticsTracker
 * reaches by casting the Application.
 */
package com.pelrozo.supernatural;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.acra.ACRA;

public class InitApplication extends Application {

    public Tracker analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialized before the image loader and tracker, so exceptions thrown by those later
        // steps reach ACRA's handler.
        ACRA.init(this);
        initImageLoader(getApplicationContext());
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker();
    }

    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        // The singleton must be initialized before MakeAndShare calls displayImage on it.
        ImageLoader.getInstance().init(config);
    }
}
