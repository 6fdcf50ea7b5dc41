/*
 * Stand-in for Google Analytics' tracker (no registry here serves it). Nothing leaves the device: each hit it
 * is sent is kept in hits.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
