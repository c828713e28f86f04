// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory database never fails,
// so none is ever produced; the type exists for the listener signatures.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
