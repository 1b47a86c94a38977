// Stand-in for Firebase Realtime Database's DatabaseError.
package com.google.firebase.database;

/** Why a write failed; the stand-in reports a write it could not save to its file. */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
