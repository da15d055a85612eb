// Stand-in for Google Mobile Ads' RewardItem: nothing is fetched; the reward a watched video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
