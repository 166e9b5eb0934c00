/*
 * Stand-in for the Firebase Realtime Database client: receives one read's result.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
