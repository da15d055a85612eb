// Stand-in for Google Mobile Ads' AdListener: nothing is fetched; told when an interstitial has loaded, opened and closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
