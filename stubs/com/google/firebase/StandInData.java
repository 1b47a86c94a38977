// Stand-in support (not a Firebase class): where the local Firebase stand-ins keep their data.
package com.google.firebase;

import android.content.Context;

import java.io.File;

/**
 * Finds the running application and the folder of the local database, for the Firebase
 * stand-ins of this project.
 */
public final class StandInData {

    /** System property naming the folder of the database file. */
    public static final String DATABASE_DIR_PROPERTY = "magrotte.firebase.dir";

    private StandInData() {
    }

    /** The running application, read from android.app.ActivityThread. */
    public static Context application() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                throw new IllegalStateException("No running application");
            }
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    /** The folder named by magrotte.firebase.dir, else the application's files folder. */
    public static File databaseFolder() {
        String dir = System.getProperty(DATABASE_DIR_PROPERTY);
        return dir != null ? new File(dir) : application().getFilesDir();
    }
}
