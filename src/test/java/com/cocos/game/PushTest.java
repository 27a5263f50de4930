/*
 * Checks the push side of the app: the messaging token reaching the script, a notification the
 * script schedules, notifications built from Firebase messages, and the foreground service's
 * notification. Services are built through Robolectric and their callbacks are called on the test
 * thread. Notifications are read back by ID from the shadow NotificationManager, and 222 is the ID
 * every message path posts under.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/** The Firebase token, messages and the app's notifications. */
public class PushTest extends AppStarted {
    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void tokenReachesTheScriptOnceFirebaseGaveIt() {
        // Before any token exists, the expected output shows an empty token and false.
        event("getMFCToken", "");
        SdkManager.getMfcToken();
        idle();
        // A fresh service instance gets the token, yet the next ask reads it, so the token must be
        // kept beyond that instance.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        event("getMFCToken", "");
        SdkManager.getMfcToken();
        idle();
        assertEquals(List.of("getMFCToken: {\"token\":\"\"}", "window.androidBridge.rewardMFCToken(false, '')",
                "getMFCToken: {\"token\":\"fcm-token-1\"}", "window.androidBridge.rewardMFCToken(true, 'fcm-token-1')"), toScript());
    }

    @Test
    public void onMessageShowPostsNotification222AfterFiveSeconds() throws Exception {
        event("onMessageShow", "3");
        // Real time passes here: nothing may show at four seconds, then the loop polls every 50 ms
        // for three more, so posting anywhere between four and seven seconds passes.
        Thread.sleep(4000);
        assertNull(posted(222));
        for (long end = System.currentTimeMillis() + 3000; posted(222) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertNotNull(posted(222));
    }

    @Test
    public void firebaseMessagesPostNotificationsDataOnlyNone() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the image
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/icon.png"));
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        try {
            String imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
            service.onMessageReceived(new RemoteMessage("sender", Map.of(),
                    new RemoteMessage.Notification("Gift", "Open the box", imageUrl)));
            // These checks follow with no wait, so the image must be fetched and 222 posted before
            // onMessageReceived returns.
            assertEquals("Gift", posted(222).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Open the box", posted(222).extras.getString(Notification.EXTRA_TEXT));
            assertNotNull(posted(222).getLargeIcon());
        } finally {
            server.stop(0);
        }
        // The same ID 222 is reused, so this replaces the first notification, and a null image URL
        // leaves it with no large icon.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("k", "v"),
                new RemoteMessage.Notification("Daily", "Come back", null)));
        assertEquals("Daily", posted(222).extras.getString(Notification.EXTRA_TITLE));
        assertNull(posted(222).getLargeIcon());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first keeps the earlier 222 from counting; a message with data but no
        // notification part must then post nothing.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage("sender", Map.of("k", "v"), null));
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void foregroundServiceShowsItsNotification() {
        MyForegroundService service = Robolectric.buildService(MyForegroundService.class).create().get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("hahahahahahahha", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(posted(222));
    }
}
