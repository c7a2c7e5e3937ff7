package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in Spotify user's profile (read by Gson).
 */
public class SpotifyUser {
    @SerializedName("display_name")
    private String displayName;
    private String email;
    private String id;
    private String product;
    private String country;

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }

    public String getCountry() {
        return country;
    }
}
