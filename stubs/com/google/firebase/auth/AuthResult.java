// Stand-in for Firebase Auth's AuthResult.
package com.google.firebase.auth;

/** The outcome of a successful sign-in. */
public interface AuthResult {

    AuthCredential getCredential();
}
