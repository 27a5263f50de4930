// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (FCM needs Google Play services
// and Google's servers): an android Service whose callbacks do nothing until a subclass overrides
// them. The host's part (a test) creates the service and calls onNewToken / onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
