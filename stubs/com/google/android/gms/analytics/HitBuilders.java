/*
 * Stand-in for Google Analytics' hit builders (no registry here serves it): custom dimensions go in as
 * "cd" + index, custom metrics as "cm" + index.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            hit.put("cd" + index, dimension);
            return this;
        }

        public ScreenViewBuilder setCustomMetric(int index, float metric) {
            hit.put("cm" + index, String.valueOf(metric));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
