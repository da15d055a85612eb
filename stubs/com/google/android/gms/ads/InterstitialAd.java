// Stand-in for Google Mobile Ads' InterstitialAd: nothing is fetched. A load completes a moment later on the main
// looper and tells the listener; show() on a loaded ad reports opened and closed, and the ad is then used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(final Context pContext) {
    }

    public void setAdUnitId(final String pAdUnitId) {
    }

    public void setAdListener(final AdListener pAdListener) {
        mAdListener = pAdListener;
    }

    public void loadAd(final AdRequest pAdRequest) {
        mHandler.post(new Runnable() {
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdOpened();
            mAdListener.onAdClosed();
        }
    }
}
