/*
 * Stand-in for AdMob's ad request (ad services are not rebuilt here). The request it builds asks for nothing,
 * as the stand-in AdView shows no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The gender is dropped here, while AdMob's builder adds it to the request.
         */
        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
