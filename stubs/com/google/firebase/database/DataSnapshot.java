/*
 * Stand-in for the Firebase Realtime Database client: a copy of a node's JSON as it was read.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {

    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node;
    }

    /** The node converted to the asked type, or null for a missing node. */
    public <T> T getValue(Class<T> type) {
        if (node == null || node.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(node, type);
    }
}
