package com.bridania.master.facebook.sharing;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook friends of the signed-in user.
 */
public class FacebookShareUtil {

    /**
     * Blocks until the Graph API answers: the signed-in user's friends who use the app, or null when
     * nobody is signed in or the request fails.
     */
    public static List<FacebookFriend> retrieveFacebookFriends() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return null;
        }
        // executeAndWait blocks the calling thread, so do not call this on the main thread.
        JSONObject answer = GraphRequest.newMyFriendsRequest(token, null).executeAndWait().getJSONObject();
        if (answer == null) {
            return null;
        }
        JSONArray data = answer.optJSONArray("data");
        List<FacebookFriend> friends = new ArrayList<>();
        // A missing data array gives an empty list, not null.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject row = data.optJSONObject(i);
            FacebookFriend friend = new FacebookFriend();
            friend.id = row.optString("id");
            friend.name = row.optString("name");
            friends.add(friend);
        }
        return friends;
    }
}
