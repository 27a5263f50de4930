/*
 * Loads and shows one rewarded video ad through AppLovin MAX and reports each outcome to the game
 * script. init configures the SDK, attaches a listener and starts the first load. The listener
 * reloads after a hide or a display failure, and retries failed loads with growing delays. Results
 * go through callRewardCb, which switches to the game thread before invokeRewardCb evaluates
 * window.androidBridge.rewardVideoCb.
 */
package com.cocos.game;

import android.os.Handler;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.facebook.FacebookSdk;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MaxAdHelper {

    private static final String TAG = "MaxAd";

    private AppLovinIncentivizedInterstitial myIncent;

    private MaxRewardedAd m_rewardedAd;

    private AppActivity maxActive;

    /**
     * Counts consecutive load failures since the last successful load. It drives the retry delay
     * and is reset in onAdLoaded.
     */
    private int    retryAttempt;

    private void callRewardCb(boolean complete, String errorMsg) {
        // Posting to the game thread keeps the JavaScript evaluation off the SDK callback thread.
        CocosHelper.runOnGameThread(() -> invokeRewardCb(complete, errorMsg));
    }


    private void initAdid() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            public void run() {
                try {
                    // The advertising id is fetched on a new single-thread executor and only
                    // logged; a failure just prints the stack trace.
                    String adid = AdvertisingIdClient.getGoogleAdId(FacebookSdk.getApplicationContext());
                    Log.e("xxx", "adid:" + adid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void init(AppActivity activity) {
        maxActive = activity;
        initAdid();

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // The ad instance is tied to AppActivity.m_activity rather than the activity parameter, so
        // that static field must be set before init.
        m_rewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_AD_UNIT_ID", AppActivity.m_activity);
        m_rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override public void onAdLoaded(final MaxAd maxAd) { Log.i(TAG, "onAdLoaded"); retryAttempt = 0;}
            @Override public void onAdDisplayed(final MaxAd maxAd) { Log.i(TAG,"onAdDisplayed"); }
            @Override public void onAdHidden(final MaxAd maxAd) { Log.i(TAG, "onAdHidden"); m_rewardedAd.loadAd(); }
            @Override public void onAdClicked(final MaxAd maxAd) { Log.i(TAG, "onAdClicked"); }
            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                Log.i(TAG, "onAdLoadFailed:" + error.getCode() + "-" + error.getMessage());

                // We recommend retrying with exponentially higher delays up to a maximum delay (in this case 64 seconds)
                retryAttempt++;
                // The delay is 2^min(6, retryAttempt) seconds, so the first failure waits 2 s and
                // the third waits 8 s.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

                // new Handler() binds to the looper of the thread running this callback, and the
                // retry runs on that thread.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_rewardedAd.loadAd();
                    }
                }, delayMillis);
                // Every load failure also tells the script that the reward did not complete,
                // passing the ad unit id as the message.
                callRewardCb(false, adUnitId);
            }
            @Override public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) { Log.i(TAG, "onAdDisplayFailed"); callRewardCb(false, "ErrorCode:" + error.getCode()); m_rewardedAd.loadAd(); }
            @Override public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) { Log.i(TAG, "onUserRewarded"); callRewardCb(true, ""); }
        });
        m_rewardedAd.loadAd();
    }

    void loadAd() {
        Log.i(TAG, "loadAd");
        m_rewardedAd.loadAd();
    }

    void showAd() {
        // When no ad is ready, nothing is shown and no callback is sent. A load starts instead, so
        // the script must call again later.
        if (m_rewardedAd.isReady())
        {
            Log.i(TAG, "showAd");
            m_rewardedAd.showAd();
        } else {
            Log.i(TAG, "loadAd");
            m_rewardedAd.loadAd();
        }
    }

    public static void invokeRewardCb(boolean complete, String errorMsg) {
        // Example: complete true with an empty message gives
        // window.androidBridge.rewardVideoCb(true, ''). errorMsg is inserted between the single
        // quotes as is.
        String jsCallStr = String.format("window.androidBridge.rewardVideoCb(%b, '%s')", complete, errorMsg);
        CocosJavascriptJavaBridge.evalString(jsCallStr);
    }
}
