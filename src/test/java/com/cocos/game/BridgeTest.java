/*
 * Checks startup and each script event by firing the event through the bridge and reading the
 * "name: answer" lines sent back. Other checks call the static SdkManager and Tools entry points
 * directly. System services are Robolectric's, so clipboard, vibrator, package and settings state
 * can be set and read back.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;

import cn.net.shoot.sharetracesdk.ShareTrace;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.UUID;

/** The start, the script events and the static tools. */
public class BridgeTest extends AppStarted {
    @Test
    public void startSetsTheActivityAndStartsTheForegroundService() {
        assertSame(activity, AppActivity.m_activity);
        // onCreate's startService is recorded rather than run, so the intent can be inspected.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MyForegroundService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void deviceIdIsTheNameBasedUuidOfAndroidId() {
        // The id is computed on every event: changing ANDROID_ID between events changes the
        // answer, and a null ANDROID_ID answers an empty id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        event("getDeviceId", "");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        event("getDeviceId", "");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        event("getDeviceId", "");
        // The expected ids come from UUID.nameUUIDFromBytes on the default-charset bytes, the
        // name-based version 3 UUID the answer must equal.
        assertEquals(List.of("getDeviceId: " + UUID.nameUUIDFromBytes("a1b2c3".getBytes()),
                "getDeviceId: " + UUID.nameUUIDFromBytes("d4e5f6".getBytes()), "getDeviceId: "), toScript());
    }

    @Test
    public void checkInstallAnswersOneOrZero() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        shadowOf(activity.getPackageManager()).installPackage(maps);
        event("checkInstall", "com.example.maps");
        event("checkInstall", "com.example.missing");
        assertEquals(List.of("checkInstall: 1", "checkInstall: 0"), toScript());
    }

    @Test
    public void openUrlPrefersChromeThenFirefoxThenAnyBrowser() {
        ShadowApplication app = shadowOf(activity.getApplication());
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // With activity checking on, starting an intent that no installed activity handles fails
        // instead of being recorded, so the first openUrl, made with no browser, must start
        // nothing.
        app.checkActivities(true);
        ComponentName anyBrowser = new ComponentName("org.example.browser", "Browser");
        ComponentName firefox = new ComponentName("org.mozilla.firefox", "Browser");
        ComponentName chrome = new ComponentName("com.android.chrome", "Browser");
        event("openUrl", "https://example.com/game");
        assertEquals(null, app.getNextStartedActivity());
        // Browsers are added one at a time and stay installed. With only the generic one, the
        // intent has no package. Next the org.mozilla.firefox package is picked, and once
        // com.android.chrome is present it wins over both.
        for (ComponentName browser : List.of(anyBrowser, firefox, chrome)) {
            packages.addActivityIfNotPresent(browser);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // startActivity adds the default category to implicit intents, so a browser filter
            // needs it, plus the https scheme of the URL.
            filter.addDataScheme("https");
            packages.addIntentFilterForActivity(browser, filter);
            event("openUrl", "https://example.com/game");
            Intent opened = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://example.com/game", opened.getDataString());
            assertEquals(browser == anyBrowser ? null : browser.getPackageName(), opened.getPackage());
        }
    }

    @Test
    public void copyTextPutsTheTextOnTheClipboard() {
        event("copyText", "invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // copyText answers 1 once the clip is set.
        assertEquals(List.of("copyText: 1"), toScript());
    }

    @Test
    public void shareAndroidShowsASendChooserWithTheText() {
        event("shareAndroid", "Play with me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bindAnswersTheInstallParamsOrEmpty() {
        ShareTrace.setInstallParams("{\"inviter\":\"77\"}");
        event("bind", "");
        // No install parameters answer an empty string rather than null.
        ShareTrace.setInstallParams(null);
        event("bind", "");
        assertEquals(List.of("bind: {\"inviter\":\"77\"}", "bind: "), toScript());
    }

    @Test
    public void logEventSendsTheJsonKeysAsStringParams() {
        FirebaseAnalytics.logged.clear();
        SdkManager.logEvent("level_up", "{\"level\":3,\"hero\":\"ann\"}");
        // JSON values of any type arrive as strings, so 3 becomes "3". Text that is not JSON still
        // logs the event, with an empty bundle.
        SdkManager.logEvent("opened", "not json");
        assertEquals("level_up", FirebaseAnalytics.logged.get(0).first);
        Bundle params = FirebaseAnalytics.logged.get(0).second;
        assertEquals("3", params.getString("level"));
        assertEquals("ann", params.getString("hero"));
        assertEquals("opened", FirebaseAnalytics.logged.get(1).first);
        assertTrue(FirebaseAnalytics.logged.get(1).second.isEmpty());
    }

    @Test
    public void appVersionCodeGoesBackToTheScript() {
        Tools.getAppVersionCode();
        idle();
        // The answer is a script call with a JSON command: Cmd 1, with the version code as a
        // string.
        assertEquals(List.of("window.androidBridge.callCocosBack('{\"Cmd\":1,\"data\":\"1\"}')"), toScript());
    }

    @Test
    public void vibrationsRunTheirPatternOrMilliseconds() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The argument is the repeat index: -1 plays the pattern once, and 0 loops it from its
        // start.
        Tools.shortVibrte(-1);
        assertArrayEquals(new long[] {100, 200, 100, 200}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        Tools.longVibrte(0);
        assertArrayEquals(new long[] {100, 100, 100, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        Tools.millVibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // Without a vibrator, millVibrate does nothing; cancel first clears the earlier vibration,
        // so isVibrating reflects only this call.
        shadowOf(vibrator).setHasVibrator(false);
        vibrator.cancel();
        Tools.millVibrate(500);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
