// Stand-in for the Facebook SDK's GraphRequest (the Facebook Graph API is not available here): the friends request answers the friends of the local test user that LoginManager signs in.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /** The local test user's friends who use the app: id and name. */
    private static final String[][] FRIENDS = {{"10001", "Ana Lima"}, {"10002", "Ben Okafor"}, {"10003", "Cleo Park"}};

    private final AccessToken accessToken;

    private GraphRequest(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The callback is ignored here. The Facebook SDK calls it when executeAndWait finishes.
     */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken);
    }

    /** Runs the request on the calling thread; without a token the answer has no JSON. */
    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            return new GraphResponse(null);
        }
        try {
            JSONArray data = new JSONArray();
            for (String[] friend : FRIENDS) {
                data.put(new JSONObject().put("id", friend[0]).put("name", friend[1]));
            }
            return new GraphResponse(new JSONObject().put("data", data));
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }
}
