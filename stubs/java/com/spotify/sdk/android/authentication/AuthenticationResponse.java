// Stand-in for the Spotify auth SDK's AuthenticationResponse (Spotify sign-in is not available here): the answer LoginActivity puts in its result intent
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {

    public enum Type {
        CODE,
        TOKEN,
        ERROR,
        EMPTY,
        UNKNOWN
    }

    private final Type type;
    private final String code;
    private final String error;

    AuthenticationResponse(Type type, String code, String error) {
        this.type = type;
        this.code = code;
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
