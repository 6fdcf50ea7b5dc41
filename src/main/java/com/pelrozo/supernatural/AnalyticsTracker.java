/*
 * Sends screen-view hits through the application's shared Google Analytics Tracker, each tagged
 * with custom dimensions and metrics, for a share, an image load time or a processing time. The
 * constructor gathers the client id and the device string once. Each send method reads
 * MakeAndShare.activeEyeIndex when it is called, so the hit carries the eye index current at that
 * moment.
 */
package com.pelrozo.supernatural;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {

    private String clientId;
    private String deviceInfo;

    private Tracker tracker;

    public AnalyticsTracker(Activity activity) {
        // Requires the activity's Application to be InitApplication, whose onCreate assigns
        // analyticsTracker; any other Application class throws ClassCastException here.
        tracker = ((InitApplication) activity.getApplication()).analyticsTracker;
        clientId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Has the form android_<release>_<model>, sent as custom dimension 2 on the timing hits
        // only.
        deviceInfo = "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL;
    }

    public final void sendShareEvent(String shareTarget) {
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, clientId)
                .setCustomDimension(3, shareTarget)
                .setCustomDimension(4, "" + MakeAndShare.activeEyeIndex)
                .setCustomMetric(4, 1f)
                .setCustomMetric(7, 1f)
                .build());
    }

    /**
     * Load and processing times share metric 3. Load hits also carry metrics 1 and 5, and
     * processing hits carry metrics 2 and 6, which tells the two apart.
     */
    public final void sendLoadTiming(long loadTime) {
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, clientId)
                .setCustomDimension(2, deviceInfo)
                .setCustomDimension(4, "" + MakeAndShare.activeEyeIndex)
                .setCustomMetric(1, 1f)
                .setCustomMetric(3, loadTime)
                .setCustomMetric(5, 1f)
                .build());
    }

    public final void sendProcessingTiming(long processingTime) {
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, clientId)
                .setCustomDimension(2, deviceInfo)
                .setCustomDimension(4, "" + MakeAndShare.activeEyeIndex)
                .setCustomMetric(2, 1f)
                .setCustomMetric(3, processingTime)
                .setCustomMetric(6, 1f)
                .build());
    }
}
