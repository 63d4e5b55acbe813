// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// written from the app's callers (ChatRepository).
package com.google.firebase.database;

/**
 * previousChildName is the key of the child just before this one in the query's order, or null
 * for the first. The stand-in calls onChildAdded, onChildChanged and onChildRemoved; it never
 * calls onChildMoved or onCancelled.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
