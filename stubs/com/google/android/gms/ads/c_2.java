/*
 * Stand-in for AdMob's ad request builder (ad services are not rebuilt here), under the short name that the
 * app's callers use. The request it builds asks for nothing, as the stand-in AdView shows no ad.
 */
package com.google.android.gms.ads;

public class c_2 {

    public c_2 a(int gender) {
        return this;
    }

    public c_2 a() {
        return this;
    }
}
