// Stand-in for Google Mobile Ads' AdSize: nothing is fetched; the BANNER size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
