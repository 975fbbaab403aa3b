// Part of the database stand-in (see FirebaseDatabase). With no server, no read is refused, so
// the stand-in itself makes none of these.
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
