/*
 * Bridges native Android features back to the Cocos game script. init stores the activity, context
 * and system vibrator, which getAppVersionCode and the vibration methods then read, so init must
 * come first. callCocosBack is the return path: it queues a task on the game thread that wraps a
 * command number and payload in a CallbackMessage, serialises it with Gson and evaluates a call to
 * window.androidBridge.callCocosBack in the script engine. getAppVersionCode answers through that
 * path with command 1, while the vibration methods act on the device only.
 */
package com.cocos.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.gsls.gt.GT;

public class Tools {

    private static final String TAG = "Tools";
    private static Context m_context;
    public static AppActivity m_activity;

    public static Vibrator vibrator;

    public static void init(AppActivity a,Context context){
        m_activity = a;
        m_context=context;
        vibrator = (Vibrator)m_context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    /**
     * @brief java回调js(异步)
     * @param cmd
     * @param Retjson
     */
    public static void callCocosBack(final int cmd, final String Retjson){
        // The method returns at once; the message is built and evaluated later on the game thread.
        CocosHelper.runOnGameThread(new Runnable(){
            @Override
            public void run() {
                Log.d(TAG,"callCocos"+cmd+"-"+Retjson);
                Tools.CallbackMessage msg = new Tools.CallbackMessage(cmd,Retjson);
                Gson gson = new Gson();
                String channelMessageJson = gson.toJson(msg);
                // Example: cmd 1 with "42" becomes
                // window.androidBridge.callCocosBack('{"Cmd":1,"data":"42"}'), with the JSON field
                // names coming from the SerializedName annotations.
                String callString = String.format("window.androidBridge.callCocosBack('%s')",channelMessageJson);
                Log.d(TAG,"callCocosBack"+callString);
                CocosJavascriptJavaBridge.evalString(callString);
            }
        });
    }

    static class CallbackMessage {
        @SerializedName("Cmd")
        private int cmd;
        @SerializedName("data")
        private String data;

        public CallbackMessage(int cmd, String data) {
            this.cmd = cmd;
            this.data = data;
        }
    }

    /**
     * 关闭游戏
     */
    public static void closeGame(){
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    //获取apk的版本号 currentVersionCode
    public static void getAppVersionCode() {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = m_activity.getApplicationContext().getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
            // From Android P the long version code is read; older releases only expose the int
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the code stays 0 and 0 is still sent to the script.
            Log.e("", e.getMessage());
        }
        Log.d(TAG,"appVersionCode:"+appVersionCode);
        String jsonString=Long.toString(appVersionCode);
        Log.d(TAG,"VersionCode:"+jsonString);
        // Example: version code 15 is sent as callCocosBack(1, "15").
        callCocosBack(1,jsonString);

    }

    /**
     * 短震动
     */
    public static void shortVibrte(int i){
        if(vibrator.hasVibrator()){
            // The first entry is a delay and the rest alternate on and off: wait 100 ms, vibrate
            // 200, pause 100, vibrate 200. The argument i is the repeat index handed to vibrate,
            // where -1 plays the pattern once.
            long[] pattern={100,200,100,200};
            // Cancelling stops any vibration still running, so the new pattern replaces it.
            vibrator.cancel();
            vibrator.vibrate(pattern,i);
            GT.logs("短震动",TAG);
        }else {
            GT.logs("没有振动器",TAG);
        }
    }

    /**
     * 长震动
     */
    public static void longVibrte(int i){
        if(vibrator.hasVibrator()){
            // Wait 100 ms, vibrate 100, pause 100, then vibrate 1000 ms.
            long[] pattern={100,100,100,1000};
            vibrator.cancel();
            vibrator.vibrate(pattern,i);
            GT.logs("Tool，长震动",TAG);
        }else {
            GT.logs("没有振动器",TAG);
        }
    }

    /**
     * 指定毫秒
     */
    public static void millVibrate(int i){
        if(vibrator.hasVibrator()){
            // Unlike the pattern methods, nothing is cancelled first, and i is a duration in
            // milliseconds.
            vibrator.vibrate(i);
            GT.logs("震动"+i+"豪秒",TAG);
        }else {
            GT.logs("没有振动器",TAG);
        }
    }
}
