// Stand-in for the Spotify auth SDK's AuthenticationRequest (Spotify sign-in is not available here): what the login asks for
package com.spotify.sdk.android.authentication;

public class AuthenticationRequest {
    final String clientId;
    final String redirectUri;
    final String[] scopes;

    private AuthenticationRequest(Builder builder) {
        clientId = builder.clientId;
        redirectUri = builder.redirectUri;
        scopes = builder.scopes;
    }

    public static class Builder {
        private final String clientId;
        private final String redirectUri;
        private String[] scopes = new String[0];

        /** The stand-in answers with a code whatever the type asked for. */
        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            this.clientId = clientId;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(this);
        }
    }
}
