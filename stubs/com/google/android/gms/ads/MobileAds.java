// Stand-in for Google Mobile Ads' MobileAds and its rewarded video ad: nothing is fetched. A load completes a moment
// later on the main looper and tells the listener; show() on a loaded video reports opened, started, the reward and
// closed, and the video is then used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    public static void initialize(final Context pContext, final String pApplicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(final Context pContext) {
        return new RewardedVideo();
    }

    private static final class RewardedVideo implements RewardedVideoAd {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener mListener;
        private boolean mLoaded;

        public void setRewardedVideoAdListener(final RewardedVideoAdListener pListener) {
            mListener = pListener;
        }

        public void loadAd(final String pAdUnitId, final AdRequest pAdRequest) {
            mHandler.post(new Runnable() {
                public void run() {
                    mLoaded = true;
                    if (mListener != null) {
                        mListener.onRewardedVideoAdLoaded();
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
            if (mListener != null) {
                mListener.onRewardedVideoAdOpened();
                mListener.onRewardedVideoStarted();
                mListener.onRewarded(new RewardItem() {
                });
                mListener.onRewardedVideoAdClosed();
            }
        }

        /** A load still pending tells no one. */
        public void destroy(final Context pContext) {
            mListener = null;
        }
    }
}
