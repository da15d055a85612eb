// Stand-in for Google Mobile Ads' RewardedVideoAd: nothing is fetched; a rewarded video ad (made by MobileAds).
package com.google.android.gms.ads.reward;

import android.content.Context;
import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener pListener);

    void loadAd(String pAdUnitId, AdRequest pAdRequest);

    boolean isLoaded();

    void show();

    void destroy(Context pContext);
}
