/*
 * Parses the whole snapshot JSON with Gson into flat int arrays for nodes and edges plus the
 * string table. The node and edge array lengths are checked against the counts in the "snapshot"
 * object, and HeapSnapshotParser reads the package-private fields directly.
 */
package com.alvero.heapsnapshot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.alvero.annotations.NotNull;

import lombok.SneakyThrows;

public class JsonSnapshotReader {

    final int nodeCount;
    final int[] nodeFields;
    final int[] edgeFields;
    final String[] strings;

    public JsonSnapshotReader(@NotNull String jsonContent) {
        JsonObject root = JsonParser.parseString(jsonContent).getAsJsonObject();
        JsonObject snapshot = root.get("snapshot").getAsJsonObject();
        nodeCount = snapshot.get("node_count").getAsInt();
        int edgeCount = snapshot.get("edge_count").getAsInt();

        // Expected length is count times record size; 1000 nodes must give exactly 6000 ints.
        nodeFields = readIntArray(root, "nodes", nodeCount * HeapSnapshotParser.NODE_FIELD_COUNT);
        edgeFields = readIntArray(root, "edges", edgeCount * HeapSnapshotParser.EDGE_FIELD_COUNT);
        strings = readStringArray(root, "strings");
    }

    @SneakyThrows
    private int[] readIntArray(@NotNull JsonObject root, @NotNull String arrayName, int expectedCount) {
        JsonArray array = root.get(arrayName).getAsJsonArray();
        int count = array.size();
        // A mismatch throws SnapshotFormatException before any values are copied.
        if (count != expectedCount) {
            throw new SnapshotFormatException("array '" + arrayName + "' length mismatch: found " + count + " but expected " + expectedCount);
        }
        int[] ints = new int[count];
        for (int i = 0; i < ints.length; ++i) {
            ints[i] = array.get(i).getAsInt();
        }
        return ints;
    }

    private String[] readStringArray(@NotNull JsonObject root, @NotNull String arrayName) {
        // The string table has no declared count, so its size is taken as found.
        JsonArray array = root.get(arrayName).getAsJsonArray();
        int count = array.size();
        String[] strings = new String[count];
        for (int i = 0; i < strings.length; ++i) {
            strings[i] = array.get(i).getAsString();
        }
        return strings;
    }

}
