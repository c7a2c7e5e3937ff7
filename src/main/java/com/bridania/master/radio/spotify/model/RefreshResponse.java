package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * A new Spotify access token for a refresh token (read by Gson).
 */
public class RefreshResponse {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
