/*
 * Routes named events sent from the Cocos script side to Android work and sends the results back.
 * init registers one listener per event name on the shared JsbBridgeWrapper. Most listeners call a
 * private handle method, which replies with jbw.dispatchEventToScript under the same event name.
 * The Facebook events are passed to facebookManage and send no reply from this class. One lazily
 * created instance holds the activity, context and wrapper, so init must run before any handler or
 * static wrapper is used.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import cn.net.shoot.sharetracesdk.AppData;
import cn.net.shoot.sharetracesdk.ShareTrace;
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gsls.gt.GT;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.UUID;

/**
 * Jsb 事件管理器
 */
public class JsbBridgeManage {
    /**
     * Sole instance: GetInstance creates it on the first call and reuses it afterward, so every
     * caller shares the fields that init sets.
     */
    private static JsbBridgeManage ins = null;

    //游戏活动activity
    private AppActivity mActivity = null;
    //上下文
    private Context mContext = null;

    //JSB通讯
    public JsbBridgeWrapper jbw = null;

    //实例单例
    public static JsbBridgeManage GetInstance(){
        // The first call builds the object with all fields null, and they stay null until init is
        // called.
        if(ins == null) {
            ins = new JsbBridgeManage();
        }
        return ins;
    }

    /**
     * 初始化
     * @param activity
     * @param context
     */
    public void init(AppActivity activity, Context context) {
        mActivity = activity;
        mContext = context;

        //初始化数据
        jbw = JsbBridgeWrapper.getInstance();

        //开始监听脚本消息
        jbw.addScriptEventListener("getDeviceId", (String arg) -> {
            // Replies on "getDeviceId" with a derived id, or with an empty string on failure.
            handleGetDeviceId(arg);
        });

        //检测应用是否安装
        jbw.addScriptEventListener("checkInstall", (String arg) -> {
            handleCheckInstall(arg);
        });

        //监测Facenook是否登陆过
        jbw.addScriptEventListener("checkLogin", (String arg) -> {
            handleCheckLogin(arg);
        });

        //登陆Facenook
        jbw.addScriptEventListener("login", (String arg) -> {facebookManage.GetInstance().login(arg);});

        //通过Fb token获取用户信息
        jbw.addScriptEventListener("getUserinfo", (String arg) -> {facebookManage.GetInstance().getUserInfo(arg);});

        //获取应用好友信息
        jbw.addScriptEventListener("getAppFriendInfo", (String arg) -> {facebookManage.GetInstance().getAppFriendInfo(arg);});

        //登出Facenook
        jbw.addScriptEventListener("logout", (String arg) -> {facebookManage.GetInstance().logout();});

        //分享Facenook
        jbw.addScriptEventListener("shareFb", (String arg) -> {facebookManage.GetInstance().share(arg);});

        //检查messanger是否安装
        jbw.addScriptEventListener("checkMessanger", (String arg) -> {facebookManage.GetInstance().checkMessanger(arg);});

        //分享messanger
        jbw.addScriptEventListener("inviteMessanger", (String arg) -> {facebookManage.GetInstance().inviteMessanger(arg);});

        //Facebook事件记录
        jbw.addScriptEventListener("AppEventLogger", (String arg) -> {facebookManage.GetInstance().appEventLogger(arg);});

        //绑定
        jbw.addScriptEventListener("bind", (String arg) -> {
            handleBindInstallTrace(arg);
        });

        //跳转链接
        jbw.addScriptEventListener("openUrl", (String arg) -> {
            handleOpenUrl(arg);
        });

        //复制文本
        jbw.addScriptEventListener("copyText", (String arg) -> {
            handleCopyText(arg);
        });

        //timer
        jbw.addScriptEventListener("onMessageShow", (String arg) -> {
            // Integer.parseInt throws NumberFormatException for an empty or non-numeric arg, and
            // this listener does not catch it, so the script side must send a plain integer string
            // such as "30".
            int time = Integer.parseInt(arg);
            GT.logs("延时显示通知" + time, "MyFirebaseMsgService");
            // onMessageShow only logs this value; its notification is scheduled with its own fixed
            // delay.
            MyFirebaseMessagingService.GetInstance().onMessageShow(time);
        });

        //获取Token
        jbw.addScriptEventListener("getMFCToken", (String arg) -> {
            handleReplyMfcToken(arg);
        });


        //分享android
        jbw.addScriptEventListener("shareAndroid", (String arg) -> {
            handleShareAndroid(arg);
        });


    }


    //回复消息
    public static void replyMfcToken(JsbBridgeManage self, String arg) {
        // Static entry points like this one take the instance as a parameter and forward to the
        // private handler. They give the same reply path as the matching script event registered
        // in init.
        self.handleReplyMfcToken(arg);
    }

    //回复消息
    public static void replyCheckLogin(JsbBridgeManage self, String arg) {
        self.handleCheckLogin(arg);
    }

    //跳转链接
    public static void openUrl(JsbBridgeManage self, String arg) {
        self.handleOpenUrl(arg);
    }
    //绑定
    public static void bindInstallTrace(JsbBridgeManage self, String arg) {
        self.handleBindInstallTrace(arg);
    }
    //获取设备号
    public static void getDeviceId(JsbBridgeManage self, String arg) {
        self.handleGetDeviceId(arg);
    }
    //复制文本
    public static void copyText(JsbBridgeManage self, String arg) {
        self.handleCopyText(arg);
    }
    //检测应用是否安装
    public static void checkInstall(JsbBridgeManage self, String arg) {
        self.handleCheckInstall(arg);
    }

    //分享android
    public static void shareAndroid(JsbBridgeManage self, String arg) {
        self.handleShareAndroid(arg);
    }



    //---------------------------------- 事件句柄 -----------------------------------------------------------------------


    //分享Andrioid
    private void handleShareAndroid(String arg) {
        // Delegates to the activity; no reply is dispatched here.
        mActivity.shareAndroid(arg);
    }

    //设备Id
    private void handleGetDeviceId(String arg) {
        try {
            // ANDROID_ID is hashed into a name-based (version 3, MD5) UUID, so the same ANDROID_ID
            // always yields the same 36-character string. If the setting is null, getBytes throws
            // and control falls into the catch below.
            String androidId = UUID.nameUUIDFromBytes(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes()).toString();
            Log.i("getDeviceId", androidId);
            jbw.dispatchEventToScript("getDeviceId", androidId);
        } catch (Exception e) {
            Log.i("getDeviceId", "fail");
            // Failure is reported as an empty string rather than left unanswered, so the script
            // listener receives exactly one reply either way.
            jbw.dispatchEventToScript("getDeviceId", "");
        }
    }

    //检测应用是否安装
    private void handleCheckInstall(String arg) {
        // arg is a package name. PackageManage does the check, so its own init must have run.
        boolean isInstall = PackageManage.GetInstance().isPackageInstalled(arg);
        Log.i("long", "checkInstall:" + arg);
        if (isInstall) {
            // The result is encoded as the string "1" for installed and "0" otherwise.
            jbw.dispatchEventToScript("checkInstall", "1");
        } else {
            jbw.dispatchEventToScript("checkInstall", "0");
        }
    }

    //绑定
    private void handleBindInstallTrace(String arg) {
        // arg is ignored. getInstallTrace answers asynchronously through this listener, so the
        // reply reaches the script later, from whichever callback fires.
        ShareTrace.getInstallTrace(new ShareTraceInstallListener() {
            @Override
            public void onInstall(AppData appData) {
                Log.i("bind_code", "appData=" + appData.toString());
                // Only paramsData is forwarded; the rest of AppData is just logged.
                jbw.dispatchEventToScript("bind", appData.paramsData);
            }

            @Override
            public void onError(int code, String message) {
                Log.e("bind_code", "Get install trace info error. code=" + code + ",msg=" + message);
                // Errors also reply on "bind", with an empty string in place of the params.
                jbw.dispatchEventToScript("bind", "");
            }
        });
    }

    //跳转链接
    private void handleOpenUrl(String arg) {
        // 创建意图，并指定数据
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
        // 添加标志，使用单独的任务栈来运行我们的 Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置使用谷歌浏览器打开链接
        intent.setPackage("com.android.chrome");
        // Launch order: the first browser package, then the second, then any handler. If no app
        // can open the URI, nothing is opened.
        try {
            // safedkStartActivity lets an ActivityNotFoundException from startActivity propagate,
            // and that exception is what moves control to the next fallback.
            safedkStartActivity(mActivity,intent);
            Log.i("jumpForUrl chrome", arg);
        } catch (ActivityNotFoundException ex0) {
            // This inner catch takes any Exception, while the outer and innermost catches take
            // only ActivityNotFoundException.
            try {
                // 如果谷歌浏览器没打开成功，则使用火狐浏览器打开
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("org.mozilla.firefox");
                safedkStartActivity(mActivity,intent);
                Log.i("jumpForUrl firefox", arg);
            } catch (Exception ex1) {
                // 都没打开成功，则使用默认的浏览器打开
                intent.setPackage(null);
                // With the package cleared above, the intent is implicit, so any app that handles
                // ACTION_VIEW for this URI may open it.
                try {
                    safedkStartActivity(mActivity,intent);
                    Log.i("jumpForUrl default", arg);
                } catch (ActivityNotFoundException ex2) {
                    Log.e("jumpForUrl none", arg);
                }

            }
        }
    }

    //复制文本

    private void handleCopyText(String arg) {
        try {
            // Any exception here, including one from a null service, is caught and reported as
            // "0"; success replies "1" after the clip is set. The clip label is always "Link",
            // whatever the text is.
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Link", arg);
            clipboard.setPrimaryClip(clip);
            Log.i("剪切板复制成功", arg);
            jbw.dispatchEventToScript("copyText", "1");
        } catch (Exception e) {
            Log.i("剪切板复制失败", arg);
            jbw.dispatchEventToScript("copyText", "0");
        }
    }

    //获取Token
    private void handleReplyMfcToken(String arg) {
        // getMFCToken returns null until onNewToken has stored a token.
        String token = MyFirebaseMessagingService.GetInstance().getMFCToken();

        Gson gson = new Gson();

        JsonObject info = new JsonObject();

        GT.logt("回复Token:" + token, "MyFirebaseMsgService");

        // Both branches send the same JSON shape, so the script always receives a token field. A
        // missing token becomes {"token":""}, and a stored token abc becomes {"token":"abc"}.
        if (token != null) {
            info.addProperty("token", token);
            String json_str = gson.toJson(info);
            jbw.dispatchEventToScript("getMFCToken", json_str);
        } else {
            info.addProperty("token", "");
            String json_str = gson.toJson(info);
            jbw.dispatchEventToScript("getMFCToken", json_str);
        }
    }

    private void handleCheckLogin(String arg) {
        // The string from facebookManage.checkLogin is forwarded unchanged as the "checkLogin"
        // reply.
        String userRes =  facebookManage.GetInstance().checkLogin();
        jbw.dispatchEventToScript("checkLogin", userRes);
    }

//============================================SafeDK 插桩的 startActivity 包装=========================================================

    public static void safedkStartActivity(Activity activity, Intent intent) {
        // This fixed log line is written even when intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            // A null intent is skipped silently. Otherwise the intent is first passed to
            // BrandSafetyUtils.detectAdClick and then started, and any exception from
            // startActivity reaches the caller.
            BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
            activity.startActivity(intent);
        }
    }
}
