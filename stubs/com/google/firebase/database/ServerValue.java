// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// written from the app's callers (ChatRepository, ChatRoom).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /**
     * Placeholder that DatabaseReference.setValue replaces with the write time in milliseconds
     * (a Long).
     */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
