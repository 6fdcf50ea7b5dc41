/*
 * Stand-in for Google Analytics' tracker (no registry here serves it), under the short name that the app's
 * callers use. Nothing leaves the device: each hit it is sent is kept in hits.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class l {

    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void a(Map<String, String> hit) {
        hits.add(hit);
    }
}
