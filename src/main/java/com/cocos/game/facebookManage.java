/*
 * Wraps the Facebook SDK for the script bridge as a lazily made singleton. init must run before
 * the other methods: it stores the activity and context, starts the SDK and creates the one
 * CallbackManager that login and every share or message dialog register with. Login, Graph and
 * dialog results arrive asynchronously and go back through reply, which dispatches a script event.
 * Failures and cancels answer an empty string or "0" rather than an error, so the script sees only
 * success or nothing.
 */
package com.cocos.game;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook 管理器: login, Graph requests, share and app events. Each reply goes to the script
 * under the event's own name.
 */
public class facebookManage {
    private static final String TAG = "facebookManage";

    /**
     * Made by the first GetInstance call, and nothing here resets it, so what init stores lasts
     * for the process.
     */
    private static facebookManage ins = null;

    //游戏活动activity
    private AppActivity mActivity = null;
    //上下文
    private Context mContext = null;

    /**
     * Shared by login and every dialog; null until init runs.
     */
    private CallbackManager callbackManager;

    //实例单例
    public static facebookManage GetInstance() {
        if (ins == null) {
            ins = new facebookManage();
        }
        return ins;
    }

    /**
     * 初始化Facebook SDK
     * @param activity
     * @param context
     */
    public void init(AppActivity activity, Context context) {
        mActivity = activity;
        mContext = context;
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Registered once per init. The result of every later logInWithReadPermissions call
        // arrives here and answers the "login" event.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                reply("login", userJson(loginResult.getAccessToken()));
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "login cancel");
                reply("login", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "login error: " + error.getMessage());
                reply("login", "");
            }
        });
    }

    //检测是否登陆过: the current token while it is valid, "" otherwise
    public String checkLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as logged out and gives "", the same as a missing one.
        return accessToken != null && !accessToken.isExpired() ? userJson(accessToken) : "";
    }

    //登陆
    public void login(String arg) {
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
    }

    //通过token获取用户信息
    public void getUserInfo(String token) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        parameters.putString("access_token", token);
        // A null AccessToken plus access_token in the parameters makes the request use the token
        // from the script, not the current login. An error response has no JSON object and answers
        // "". The reply goes under the event name getUserinfo.
        GraphRequest request = GraphRequest.newGraphPathRequest(null, "me", response -> {
            JSONObject user = response.getJSONObject();
            reply("getUserinfo", user == null ? "" : user.toString());
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    //获取使用本应用的好友
    public void getAppFriendInfo(String arg) {
        // Uses the current login's token and answers only the data array of the friends reply, as
        // JSON text.
        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", response -> {
            JSONObject friends = response.getJSONObject();
            reply("getAppFriendInfo", friends == null ? "" : friends.optJSONArray("data").toString());
        }).executeAsync();
    }

    //登出
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    //分享链接到Facebook
    public void share(String url) {
        ShareDialog shareDialog = new ShareDialog(mActivity);
        // Registering before show routes the dialog's result through shareCallback under the
        // shareFb event.
        shareDialog.registerCallback(callbackManager, shareCallback("shareFb"));
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }

    //检查messanger是否安装
    public void checkMessanger(String arg) {
        // Answers "1" or "0" as text, not as a boolean.
        reply("checkMessanger", PackageManage.GetInstance().isPackageInstalled("com.facebook.orca") ? "1" : "0");
    }

    //通过messanger发送链接
    public void inviteMessanger(String url) {
        MessageDialog messageDialog = new MessageDialog(mActivity);
        messageDialog.registerCallback(callbackManager, shareCallback("inviteMessanger"));
        messageDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }

    //事件记录
    public void appEventLogger(String eventName) {
        // Each event gets a new logger built from the context given to init.
        AppEventsLogger.newLogger(mContext).logEvent(eventName);
    }

    /**
     * Builds the result callback for a share-style dialog. Success answers the event with "1";
     * cancel and error both answer "0", so the script cannot tell those two apart.
     */
    private FacebookCallback<Sharer.Result> shareCallback(String event) {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                reply(event, "1");
            }

            @Override
            public void onCancel() {
                reply(event, "0");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, event + " error: " + error.getMessage());
                reply(event, "0");
            }
        };
    }

    /**
     * Serialises with Gson: user 1001 with token fb-token gives
     * {"userId":"1001","token":"fb-token"}.
     */
    private static String userJson(AccessToken accessToken) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", accessToken.getUserId());
        info.addProperty("token", accessToken.getToken());
        return info.toString();
    }

    private static void reply(String event, String arg) {
        JsbBridgeManage.GetInstance().jbw.dispatchEventToScript(event, arg);
    }
}
