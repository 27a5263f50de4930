// Stand-in for AppLovin MAX rewarded ads (an ad service): see com.applovin.mediation.ads.MaxRewardedAd.
package com.applovin.sdk;

import android.content.Context;

/**
 * setMediationProvider keeps nothing here, unlike the SDK, which records the provider.
 */
public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
    }
}
