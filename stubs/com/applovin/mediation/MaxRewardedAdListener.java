// Stand-in for AppLovin MAX rewarded ads (an ad service): see com.applovin.mediation.ads.MaxRewardedAd.
package com.applovin.mediation;

public interface MaxRewardedAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
