// Stand-in for AdMob's AdRequest.
package com.google.android.gms.ads;

/** A request for an ad; the stand-in's requests carry nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
