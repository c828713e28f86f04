// Stand-in for Firebase Realtime Database's DatabaseException: thrown when stored data can't be
// turned into the requested type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
