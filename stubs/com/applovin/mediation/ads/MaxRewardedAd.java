// Stand-in for AppLovin MAX rewarded ads (an ad service, not rebuilt): loadAd answers loaded
// (posted to the main looper), and isReady is then true; showAd answers displayed, rewarded and
// hidden. A test may make the next load or the next display fail with an error code.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * getInstance here ignores the activity and returns a new object on every call, while the SDK
 * hands back one shared instance for each ad unit id.
 */
public class MaxRewardedAd {
    private static Integer nextLoadError;
    private static Integer nextDisplayError;

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready = false;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    /** Host: the next load fails with this error code. */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /** Host: the next display fails with this error code. */
    public static void failNextDisplay(int errorCode) {
        nextDisplayError = errorCode;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        Integer error = nextLoadError;
        nextLoadError = null;
        post(() -> {
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error(error));
            } else {
                ready = true;
                listener.onAdLoaded(ad());
            }
        });
    }

    public void showAd() {
        Integer error = nextDisplayError;
        nextDisplayError = null;
        ready = false;
        MaxAd ad = ad();
        post(() -> {
            if (error != null) {
                listener.onAdDisplayFailed(ad, error(error));
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onUserRewarded(ad, new MaxReward() { });
            listener.onAdHidden(ad);
        });
    }

    private static MaxAd ad() {
        return new MaxAd() { };
    }

    private static MaxError error(int code) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return "Error " + code;
            }
        };
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
