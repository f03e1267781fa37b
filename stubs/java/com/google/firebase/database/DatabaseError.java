// Stand-in for the Realtime Database's DatabaseError; the in-memory tree never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;
    private final String details;

    DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    public String g() {
        return getDetails();
    }

    public String h() {
        return getMessage();
    }
}
