// Stand-in for the Facebook SDK (a sign-in service): see com.facebook.FacebookSdk.
// A request answers from the account whose token it carries: "me" gives its id and name,
// "me/friends" its friends under "data"; any other token or path fails.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the parameters only access_token is read here, and only when no token was passed; the SDK
 * sends them all to the Graph API.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        String token = accessToken != null ? accessToken.getToken() : parameters.getString("access_token");
        AccessToken account = FacebookSdk.getAccount();
        JSONObject answer = null;
        try {
            if (account != null && account.getToken().equals(token)) {
                if (graphPath.equals("me")) {
                    answer = new JSONObject().put("id", account.getUserId()).put("name", account.name);
                } else if (graphPath.equals("me/friends")) {
                    answer = new JSONObject().put("data", account.friends);
                }
            }
        } catch (JSONException e) {
            answer = null;
        }
        GraphResponse response = new GraphResponse(answer);
        FacebookSdk.post(() -> callback.onCompleted(response));
    }
}
