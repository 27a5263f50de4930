// Stand-in for the Facebook SDK (a sign-in service): see com.facebook.FacebookSdk.
// A login signs in the account on this device (FacebookSdk.setAccount), or answers cancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

/**
 * The permissions are ignored here and no login screen opens, unlike the SDK, which asks the user.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken account = FacebookSdk.getAccount();
        FacebookSdk.post(() -> {
            if (account == null) {
                callback.onCancel();
            } else {
                AccessToken.setCurrentAccessToken(account);
                callback.onSuccess(new LoginResult(account));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
