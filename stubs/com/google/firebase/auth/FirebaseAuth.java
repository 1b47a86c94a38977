// Stand-in for Firebase Auth (FirebaseAuth): signs in locally, checking no account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Accepts every credential; the task's listeners run on the main thread. */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** A task that has succeeded with the given credential. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forResult(() -> credential);
    }
}
