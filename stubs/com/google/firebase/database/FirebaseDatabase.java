/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry reached here).
 * It serves the JSON tree of a local data file, named by the system property
 * "firebase.database.file" (default stubs/firebase-data.json), and keeps only the members the app
 * calls.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {

    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    /**
     * Reads the whole tree from the data file at each call, so a changed file is seen by the next
     * read.
     */
    static Object readTree() throws IOException, JSONException {
        String file = System.getProperty(FILE_PROPERTY, "stubs/firebase-data.json");
        String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        return new JSONObject(json);
    }
}
