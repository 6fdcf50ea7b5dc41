package com.pelrozo.supernatural;

import android.app.Application;
import android.content.Context;

import com.a.a.b.f_2;
import com.a.a.b.g_2;

import org.acra.ACRA;

public class InitApplication extends Application {

    public com.google.android.gms.analytics.l analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised first, so failures in the setup calls below are reported too.
        ACRA.init(this);
        initImageLoader(getApplicationContext());
        // AnalyticsTracker reads this field. It is set in Application.onCreate, which runs before
        // any activity is created.
        analyticsTracker = com.google.android.gms.analytics.c.a(this).e();
    }

    private static void initImageLoader(Context context) {
        g_2 config = new com.a.a.b.i(context).a();
        f_2.a().a(config);
    }
}
