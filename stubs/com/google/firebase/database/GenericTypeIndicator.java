/*
 * Stand-in for the Firebase Realtime Database client: subclassed anonymously to name the type a
 * snapshot's value converts to.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
