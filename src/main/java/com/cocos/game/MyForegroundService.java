/*
 * Runs as a started foreground service that keeps a notification on screen. onCreate creates the
 * notification channel on Android O and later, then promotes the service with startForeground.
 * onStartCommand repeats the promotion on every start request and asks the system to recreate the
 * service after it is killed.
 */
package com.cocos.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.gsls.gt.GT;

public class MyForegroundService extends Service {
    private static final String TAG = "MyFirebaseMsgService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service.
        return null;
    }



    private Notification buildNotification() {
        GT.logs("权限", TAG);

        GT.logs("开始显示", TAG);

        NotificationCompat.Builder customBuilder = GT.GT_Notification.createNotificationForNormal(
                this,
                R.mipmap.icon,
                -1,
                "hahahahahahahha",
                "aaaaaaaaaaaaaaaabbbbbbbbbbbbbbbbbbbbbbbbbb",
                true,
                true,
                new Intent(this, AppActivity.class),
                2000L,
                false,
                222
        );

        // Besides returning the built notification for startForeground, this posts the builder
        // directly through GT with id 222.
        GT.GT_Notification.startNotification( customBuilder, 222);

        return customBuilder.build();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel creation is guarded because NotificationChannel exists only from Android O;
            // creating a channel that already exists leaves it in place.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "222",
                    "message",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        startForeground(1, buildNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在这里做服务销毁的处理
        GT.log("Service destory", TAG);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 在这里做服务启动的处理
        GT.log("Service started", TAG);
        startForeground(1, buildNotification());
        // START_STICKY asks the system to restart the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }
}
