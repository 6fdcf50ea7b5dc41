package com.pelrozo.supernatural;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

public final class AnalyticsTracker {

    private String clientId;
    private String deviceInfo;

    private com.google.android.gms.analytics.l tracker;

    public AnalyticsTracker(Activity activity) {
        // Works only when the application class is InitApplication; any other class fails the
        // cast. The field must already be set by InitApplication.onCreate.
        tracker = ((InitApplication) activity.getApplication()).analyticsTracker;
        clientId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Takes the form "android_", then the OS release, "_", and the device model.
        deviceInfo = "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL;
    }

    public final void sendShareEvent(String shareTarget) {
        tracker.a(new com.google.android.gms.analytics.i()
                .a(1, clientId)
                .a(3, shareTarget)
                .a(4, "" + MakeAndShare.activeEyeIndex)
                .a(4, 1f)
                .a(7, 1f)
                .b());
    }

    public final void sendLoadTiming(long loadTime) {
        tracker.a(new com.google.android.gms.analytics.i()
                .a(1, clientId)
                .a(2, deviceInfo)
                .a(4, "" + MakeAndShare.activeEyeIndex)
                .a(1, 1f)
                .a(3, loadTime)
                .a(5, 1f)
                .b());
    }

    public final void sendProcessingTiming(long processingTime) {
        tracker.a(new com.google.android.gms.analytics.i()
                .a(1, clientId)
                .a(2, deviceInfo)
                .a(4, "" + MakeAndShare.activeEyeIndex)
                .a(2, 1f)
                .a(3, processingTime)
                .a(6, 1f)
                .b());
    }
}
