// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// written from the app's callers (ChatRepository). The in-process database never refuses a read,
// so no error is ever created and listeners' onCancelled is never called.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
