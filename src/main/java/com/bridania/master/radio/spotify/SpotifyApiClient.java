package com.bridania.master.radio.spotify;

/**
 * Spotify account calls of the app.
 */
public class SpotifyApiClient {

    /**
     * Told how a Spotify login ended: finished once tokens and profile are saved, else an error
     * code (403 failed or refused, 405 an unexpected answer).
     */
    public interface OnGetSpotifyUserInfoListener {
        void onFinished();

        void onError(int code);
    }
}
