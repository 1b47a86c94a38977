// Stand-in for Firebase Realtime Database's DatabaseException.
package com.google.firebase.database;

/** Thrown for invalid paths, keys or values, and for values that don't fit a class. */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
