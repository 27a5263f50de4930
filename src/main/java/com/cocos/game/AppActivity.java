/*
 * Entry activity. onCreate publishes itself in the static m_activity and starts the Facebook, SDK,
 * bridge, package and tool helpers in a fixed order, passing itself as both activity and context.
 * Last, it starts MyForegroundService.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start: the game's activity, which sets the SDK helpers and the script bridge going.
 */
public class AppActivity extends Activity {
    /**
     * Null until the first onCreate, so static callers that run earlier see no activity.
     */
    public static AppActivity m_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Facebook first: the ad helper reads FacebookSdk's context on its own thread.
        facebookManage.GetInstance().init(this, this);
        SdkManager.init(this, this);
        JsbBridgeManage.GetInstance().init(this, this);
        PackageManage.GetInstance().init(this, this);
        Tools.init(this, this);
        startService(new Intent(this, MyForegroundService.class));
    }

    //分享文本
    public void shareAndroid(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser's heading to the system default.
        startActivity(Intent.createChooser(intent, null));
    }
}
