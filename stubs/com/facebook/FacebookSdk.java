// Stand-in for the Facebook SDK (login, Graph, share: a sign-in service, not rebuilt). There is
// no account by default, so a login answers cancel; a test's own call (setAccount) sets the account
// that the next login signs in and that Graph requests answer from. Share and message dialogs
// answer success for a link. Answers are posted to the main looper.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

/**
 * getApplicationContext gives null before sdkInitialize here, where the SDK throws because it is
 * not initialized.
 */
public final class FacebookSdk {
    private static Context applicationContext;
    private static AccessToken account;

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** Host: the Facebook account on this device (friends: [{"id":..,"name":..}]). */
    public static void setAccount(String userId, String token, String name, JSONArray friends) {
        account = new AccessToken(token, userId, name, friends);
    }

    /** The account on this device, or null. */
    public static AccessToken getAccount() {
        return account;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
