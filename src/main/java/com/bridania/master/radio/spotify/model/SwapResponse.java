package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens the swap service returns for a Spotify authorization code (read by Gson).
 */
public class SwapResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
