/*
 * Base for the app tests. Before each test it resets the script bridge, lets the subclass shape
 * the device, builds AppActivity through its whole start, runs the queued main-looper work, then
 * clears what start sent to the script. Each test therefore sees only its own lines.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridgeWrapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Each test starts the app as Android does: AppActivity created, the engine's bridge fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppStarted {
    static final String ADVERTISING_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";

    AppActivity activity;

    @Before
    public void startApp() {
        // The bridge is one instance across tests; without this, each new activity would add
        // listeners beside the old ones.
        JsbBridgeWrapper.getInstance().removeAllListeners();
        // Runs before the activity is built, because its start binds the advertising-id service.
        beforeStart();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        JsbBridgeWrapper.toScript.clear();
    }

    /** The device: no Google Play services, unless a test class gives them. */
    void beforeStart() {
        // Makes bindService fail for this action, so AdvertisingIdClient throws at once instead of
        // waiting.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(ADVERTISING_ID_ACTION);
    }

    static void event(String name, String arg) {
        JsbBridgeWrapper.getInstance().dispatchScriptEvent(name, arg);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> toScript() {
        return JsbBridgeWrapper.toScript;
    }
}
