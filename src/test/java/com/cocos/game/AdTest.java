/*
 * Tests rewarded ads and the advertising-id read on a started app. beforeStart registers a Binder
 * under the advertising-id intent that answers in the layout AdvertisingIdClient reads. It checks
 * the interface token, writes an empty exception header, and returns the id for transaction 1 and
 * null for any other code. Ad outcomes are read from the lines SdkManager sends to the script.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** Rewarded ads through SdkManager, and the advertising id read at start. */
public class AdTest extends AppStarted {
    /** The device has Google Play services, whose advertising-id service answers this id. */
    @Override
    void beforeStart() {
        ShadowLog.clear();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws when the token differs, so a client that writes another
                // descriptor gets no id.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString(code == 1 ? "38400000-8cf0-11bd-b23e-10b96e40000d" : null);
                return true;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ADVERTISING_ID_ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
    }

    @Test
    public void rewardAfterLoadAndShowAShowWithoutAdOnlyLoads() {
        SdkManager.loadRewardVideoAd();
        idle();
        SdkManager.showRewardVideoAd("");
        // The second show finds no loaded ad, so it only starts a load and adds no line for the
        // script.
        SdkManager.showRewardVideoAd("");
        idle();
        assertEquals(List.of("window.androidBridge.rewardVideoCb(true, '')"), toScript());
    }

    @Test
    public void failedLoadReportsTheAdUnitAndLoadsAgainAfterTwoSeconds() {
        MaxRewardedAd.failNextLoad(204);
        SdkManager.loadRewardVideoAd();
        idle();
        MaxRewardedAd.failNextLoad(204);
        // The reload comes 2000 ms after a failure. At 1999 ms only the first report exists; one
        // more millisecond runs the reload, which fails again because of the second failNextLoad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, toScript().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("window.androidBridge.rewardVideoCb(false, 'YOUR_MAX_AD_UNIT_ID')",
                "window.androidBridge.rewardVideoCb(false, 'YOUR_MAX_AD_UNIT_ID')"), toScript());
    }

    @Test
    public void failedDisplayReportsItsErrorCode() {
        MaxRewardedAd.failNextDisplay(-23);
        SdkManager.showRewardVideoAd("");
        idle();
        assertEquals(List.of("window.androidBridge.rewardVideoCb(false, 'ErrorCode:-23')"), toScript());
    }

    @Test
    public void advertisingIdIsReadAndLogged() throws Exception {
        // The id is read on another thread, so the test polls for up to 5 seconds. Each turn idles
        // the main looper so the service connection and any posted log can run.
        for (long end = System.currentTimeMillis() + 5000; ShadowLog.getLogsForTag("xxx").isEmpty() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("adid:38400000-8cf0-11bd-b23e-10b96e40000d", ShadowLog.getLogsForTag("xxx").get(0).msg);
    }
}
