// Stand-in for Firebase Auth's GoogleAuthProvider.
package com.google.firebase.auth;

/** Makes credentials from a Google sign-in. */
public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /** A Google credential; the stand-in checks neither token. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID);
    }
}
