/*
 * Plays the script as one JUnit test with no assertions, turning each line into a call on the
 * running app and printing what it caused. After launch and after every line, report drains the
 * main looper, the started activities and services, and the active notifications. It builds and
 * starts each named service itself, so whatever those start in turn shows in the same report. The
 * only state kept between steps is shown.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.cocos.lib.JsbBridgeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The start (README): launches AppActivity under Robolectric, then plays the script file named by
 * -Dscript, one line each: "event NAME ARG" (a script event) or "call CLASS METHOD ARG..." (a
 * public static method of com.cocos.game, as the engine's reflection call makes it). Replies to
 * the script are printed by the engine stand-in; after each line this prints the activities and
 * services started and the notifications posted. Plays Android's part for started services by
 * creating them. The device has its own ANDROID_ID and no Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Holds every notification already printed, compared by identity, so a new Notification object
     * posted under an old ID prints again.
     */
    private final List<Object> shown = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // The device: its own ANDROID_ID, no Google Play services.
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // Binding to this action fails, so the advertising ID service looks absent to the app.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        System.out.println("> start AppActivity");
        Robolectric.buildActivity(AppActivity.class).setup();
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("event")) {
                // The limit of 3 keeps the argument whole: "event show a b" sends "a b", and a
                // bare "event show" sends an empty string.
                String[] parts = line.trim().split("\\s+", 3);
                JsbBridgeWrapper.getInstance().dispatchScriptEvent(words[1], parts.length > 2 ? parts[2] : "");
            } else if (words[0].equals("call")) {
                call(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
            } else {
                System.out.println("  (not understood: event NAME ARG or call CLASS METHOD ARG...)");
            }
            report();
        }
    }

    private static void call(String className, String methodName, String[] args) throws Exception {
        // The first public static method with this name and argument count wins, inherited ones
        // included; getMethods gives no set order, so among same-arity overloads the pick is not
        // fixed.
        for (Method method : Class.forName("com.cocos.game." + className).getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(methodName)
                    && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(method.getParameterTypes()[i], args[i]);
                }
                method.invoke(null, values);
                return;
            }
        }
        System.out.println("  (no public static " + className + "." + methodName + " with " + args.length + " arguments)");
    }

    /**
     * Only int and boolean, boxed or not, are converted, and every other type gets the raw string,
     * so a long parameter makes invoke throw. "abc" for an int throws NumberFormatException, and
     * any word but true, in any case, becomes false.
     */
    private static Object convert(Class<?> type, String arg) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    @SuppressWarnings("unchecked")
    private void report() {
        // Running queued main-thread work first lets the step's posts start activities and
        // services before the queues are read.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            System.out.println("  activity started: " + intent);
        }
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            // An intent with no component names no class to build, so it is only printed.
            if (intent.getComponent() == null) {
                System.out.println("  service asked for: " + intent);
                continue;
            }
            System.out.println("  service started: " + intent.getComponent().getClassName());
            try {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Each start builds a new instance and sends one start command with flags 0 and
                // start ID 1.
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("  (no such service)");
            }
            // Services this one starts join the queue the loop is still reading, so a whole chain
            // of starts runs within this report.
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only still-active notifications are seen; one posted and cancelled within the same step
        // never prints.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (shown.stream().noneMatch(seen -> seen == posted.getNotification())) {
                shown.add(posted.getNotification());
                System.out.println("  notification " + posted.getId() + " posted: "
                        + posted.getNotification().extras.getCharSequence(NotificationCompat.EXTRA_TITLE) + " / "
                        + posted.getNotification().extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
            }
        }
    }
}
