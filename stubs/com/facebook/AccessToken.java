// Stand-in for the Facebook SDK (a sign-in service): see com.facebook.FacebookSdk.
package com.facebook;

import org.json.JSONArray;

/**
 * isExpired always answers false here, whereas the SDK compares the token's expiry time with the
 * current time.
 */
public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    final JSONArray friends;

    AccessToken(String token, String userId, String name, JSONArray friends) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.friends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return false;
    }
}
