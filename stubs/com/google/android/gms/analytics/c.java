/*
 * Stand-in for Google Analytics' entry point (no registry here serves it), under the short name that the
 * app's callers use. It sends nothing: the tracker that e() gives keeps the hits it was sent.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class c {

    public static c a(Context context) {
        return new c();
    }

    /** Reports that an activity started; the stand-in has nowhere to report it. */
    public void a(Activity activity) {
    }

    /** Reports that an activity stopped; the stand-in has nowhere to report it. */
    public void c() {
    }

    public l e() {
        return new l();
    }
}
