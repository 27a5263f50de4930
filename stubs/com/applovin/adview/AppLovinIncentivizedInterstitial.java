// Stand-in for AppLovin MAX rewarded ads (an ad service): see com.applovin.mediation.ads.MaxRewardedAd.
package com.applovin.adview;

/**
 * An empty class here, with none of the SDK's methods.
 */
public class AppLovinIncentivizedInterstitial {
}
