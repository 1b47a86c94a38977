// Stand-in for Firebase Realtime Database's ChildEventListener.
package com.google.firebase.database;

/**
 * Receives the children of a location: every existing child as added, then the children added,
 * changed, moved or removed later. previousChildName is the key of the child before it, or null.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
