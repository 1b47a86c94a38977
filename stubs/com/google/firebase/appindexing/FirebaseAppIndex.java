// Stand-in for Firebase App Indexing (FirebaseAppIndex): there is no index, updates just succeed.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The on-device index; the stand-in keeps nothing. */
public class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    /** A task that has succeeded. */
    public Task<Void> update(Indexable... indexables) {
        return Tasks.forResult(null);
    }
}
