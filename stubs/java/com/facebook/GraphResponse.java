// Stand-in for the Facebook SDK's GraphResponse (the Facebook Graph API is not available here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    /** The answer's JSON, or null when the request failed. */
    public JSONObject getJSONObject() {
        return json;
    }
}
