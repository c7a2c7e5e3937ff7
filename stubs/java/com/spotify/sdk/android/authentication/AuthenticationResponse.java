// Stand-in for the Spotify auth SDK's AuthenticationResponse (Spotify sign-in is not available here): the answer LoginActivity puts in its result intent
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {

    public enum Type {
        CODE,
        ERROR,
        EMPTY
    }

    private final Type type;
    private final String code;

    AuthenticationResponse(Type type, String code) {
        this.type = type;
        this.code = code;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
