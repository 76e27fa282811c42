/*
 * Stand-in for the Firebase Realtime Database client: a node of the in-memory tree, addressed
 * by its slash-separated path.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** Replaces the whole node with the object's fields; null removes the node. */
    public void setValue(Object value) {
        synchronized (database) {
            JsonObject parent = database.root;
            String[] names = names();
            for (int i = 0; i < names.length - 1; i++) {
                if (!(parent.get(names[i]) instanceof JsonObject)) {
                    parent.add(names[i], new JsonObject());
                }
                parent = parent.getAsJsonObject(names[i]);
            }
            if (value == null) {
                parent.remove(names[names.length - 1]);
            } else {
                parent.add(names[names.length - 1], new Gson().toJsonTree(value));
            }
        }
    }

    /** Reads the node as it is now and hands it to the listener later, on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (database) {
            JsonElement node = database.root;
            for (String name : names()) {
                node = node instanceof JsonObject ? ((JsonObject) node).get(name) : null;
            }
            snapshot = new DataSnapshot(node == null ? null : node.deepCopy());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private String[] names() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }
}
