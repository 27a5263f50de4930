/*
 * Handles Firebase Cloud Messaging. It logs incoming messages, posts a notification for messages
 * that carry a notification payload, keeps the latest registration token, and can post a delayed
 * local notification. The system-created service writes the token into the static Apptoken, while
 * game code reaches the class through GetInstance, whose instance reads the same static fields.
 * init must supply the context before onMessageShow is used, because that method builds its
 * notification from m_context.
 */
package com.cocos.game;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleObserver;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gsls.gt.GT;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements LifecycleObserver {
    //tag
    private static final String TAG = "MyFirebaseMsgService";

    //ins
    static private MyFirebaseMessagingService ins;

    //token
    public static String Apptoken = "";

    /**
     * Set only by init, and shared by all instances because it is static.
     */
    public static AppActivity m_activity;

    /**
     * Context used by onMessageShow; null until init runs.
     */
    private static Context m_context;

    //单例模式
    static public MyFirebaseMessagingService GetInstance() {
        // The instance made here is a plain object, not one started by the system, so its methods
        // work through the static fields set by init.
        if (ins == null) {
            ins = new MyFirebaseMessagingService();
        }
        return ins;
    }

    //初始化
    public void init(AppActivity activity,Context context) {
        GT.logs("初始化数据", TAG);
        m_activity = activity;
        m_context = context;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "scheduleJob");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            GT.logt("Message Notification: Title " + remoteMessage.getNotification().getTitle(), TAG);
            GT.logt("Message Notification Body: " + remoteMessage.getNotification().getBody(), TAG);
            GT.logt("Message Notification image: " + remoteMessage.getNotification().getImageUrl(), TAG);
            GT.logt("Message  getData: " + remoteMessage.getData(), TAG);

            // The channel id comes from a string resource. On Android O and later a notification
            // appears only on an existing channel, so the channel is created first with default
            // importance.
            String channelId = getString(R.string.fcm_fallback_notification_channel_label);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, "Channel human readable title", importance);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // 通知可以不带图片
            Uri imageUrl = remoteMessage.getNotification().getImageUrl();

            // When the message has an image URL, the bitmap is downloaded synchronously before
            // posting, and null is passed if the download fails. Tapping the notification opens
            // AppActivity.
            GT.GT_Notification.startNotification(
                    GT.GT_Notification.createNotificationForNormal(
                            this,
                            R.mipmap.icon,
                            imageUrl != null ? MyFirebaseMessagingService.getBitmapFromUri(imageUrl.toString()) : null,
                            remoteMessage.getNotification().getTitle() ,
                            remoteMessage.getNotification().getBody(),
                            true,
                            true,
                            new Intent(this, AppActivity.class),
                            0L,
                            true,
                            222
                    ), 222);
        }
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM registration
     * token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        GT.logt("Refreshed token: " + token, TAG);

        // Stored statically so that getMFCToken on the GetInstance object sees a token received by
        // the system-created service.
        Apptoken = token;
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        // handleNow only logs.
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * time is only logged; the notification is posted after the fixed 5-second delay set below.
     */
    public void onMessageShow(int time) {
        GT.logt("自定义通知时间" + time, TAG);

        GT.logs("权限", TAG);

        GT.logs("开始显示", TAG);

        NotificationCompat.Builder notifyBuilder = GT.GT_Notification.createNotificationForNormal(
                m_context,
                R.mipmap.icon,
                -1,
                "hahahahahahahha",
                "aaaaaaaaaaaaaaaabbbbbbbbbbbbbbbbbbbbbbbbbb",
                true,
                true,
                new Intent(m_context, AppActivity.class),
                2000L,
                false,
                222
        );
        // Each call creates its own scheduler, and startNotificationAndShutdown shuts it down
        // after posting, so no thread is left running per call.
        ScheduledExecutorService notifyScheduler = Executors.newSingleThreadScheduledExecutor();

        //延时 5s
        notifyScheduler.schedule(() -> startNotificationAndShutdown(notifyBuilder, notifyScheduler), 5L, TimeUnit.SECONDS);



    }

    public String getMFCToken() {
        GT.logt("getMFCToken: " + Apptoken, TAG);
        // Returns null while Apptoken still holds its initial empty value, and handleReplyMfcToken
        // then sends an empty token.
        return (Apptoken != "" ? Apptoken : null);
    }


//===============================================跨线程后台提交========================================================================


    public static void startNotificationAndShutdown(NotificationCompat.Builder notifyBuilder, ScheduledExecutorService notifyScheduler) {
        GT.GT_Notification.startNotification(notifyBuilder, 222);

        // Shutting down after the single scheduled task lets the executor's thread end.
        notifyScheduler.shutdown();
    }


//===============================================Android->Javascript========================================================================
/*
* 把后台参数回调到cocos
*
* 例如FireBase推送的Token
*
* JS 端回调函数：window.androidBridge.rewardMFCToken
* */
    void callRewardTokenCb(boolean complete, String token) {
        // Posts to the game thread, then evaluates the JavaScript callback there.
        CocosHelper.runOnGameThread(() -> evalRewardMfcToken(complete, token));
    }

    public static void evalRewardMfcToken(boolean complete, String token) {
        // Example: complete true with token abc gives window.androidBridge.rewardMFCToken(true,
        // 'abc').
        String jsCallStr = String.format("window.androidBridge.rewardMFCToken(%b, '%s')", complete, token);
        CocosJavascriptJavaBridge.evalString(jsCallStr);
    }


//================================================自定义图片======================================================================

    public static Bitmap getBitmapFromUri(String url) {
        // Downloads the image with a blocking GET on the calling thread and decodes it. Any
        // exception yields null, and BitmapFactory.decodeStream also returns null for data it
        // cannot decode.
        HttpURLConnection connection = null;
        InputStream input;
        try {
            URL path = new URL(url);
            connection = (HttpURLConnection) path.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // disconnect also closes the connection's stream
            if (connection != null) connection.disconnect();
            return null;
        }

    }
}
