// Stand-in for AdMob's AdListener.
package com.google.android.gms.ads;

/** Told about an AdView's ad; override the events of interest. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
