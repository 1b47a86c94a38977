// Stand-in for Firebase Auth's AuthCredential.
package com.google.firebase.auth;

/** Proof of an identity given by a sign-in provider. */
public class AuthCredential {

    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    /** The provider id, e.g. "google.com". */
    public String getProvider() {
        return provider;
    }
}
