// Stand-in for the Facebook SDK (a sign-in service): see com.facebook.FacebookSdk.
package com.facebook;

import org.json.JSONObject;

/**
 * No getError here; the SDK's response also reports the error of a failed request.
 */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
