/*
 * Stand-in for Google Analytics' hit builder (no registry here serves it), under the short name that the
 * app's callers use: custom dimensions go in as "cd" + index, custom metrics as "cm" + index.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class i {

    private final Map<String, String> hit = new HashMap<String, String>();

    public i a(int index, String dimension) {
        hit.put("cd" + index, dimension);
        return this;
    }

    public i a(int index, float metric) {
        hit.put("cm" + index, String.valueOf(metric));
        return this;
    }

    public Map<String, String> b() {
        return new HashMap<String, String>(hit);
    }
}
