// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// written from the app's callers (ChatRepository).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
