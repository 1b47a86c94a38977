// Stand-in for Firebase Storage (FirebaseStorage): objects kept as local files, no server.
package com.google.firebase.storage;

import com.google.firebase.StandInData;

import java.io.File;

/**
 * Stores each object as one file in a folder: the system property magrotte.storage.dir, else
 * "storage" in the database folder (magrotte.firebase.dir, else the app's files folder).
 */
public class FirebaseStorage {

    static final String DIR_PROPERTY = "magrotte.storage.dir";

    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    /** The storage of the folder the properties name now. */
    public static FirebaseStorage getInstance() {
        String dir = System.getProperty(DIR_PROPERTY);
        return new FirebaseStorage(dir != null ? new File(dir) : new File(StandInData.databaseFolder(), "storage"));
    }

    public StorageReference getReference() {
        return new StorageReference(folder, "");
    }
}
