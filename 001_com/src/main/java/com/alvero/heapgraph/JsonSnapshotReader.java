/*
 * Parses heap snapshot JSON text with Gson into flat int arrays for nodes and edges, plus the
 * string table; SnapshotLoader reads the package-private fields directly. The constructor reads
 * node_count and edge_count under "snapshot" first, because they fix the exact lengths the "nodes"
 * and "edges" arrays must have.
 */
package com.alvero.heapgraph;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvero.annotations.NotNull;

public class JsonSnapshotReader {
    final int nodeCount;
    final int[] nodes;
    final int[] edges;
    final String[] strings;

    public JsonSnapshotReader(@NotNull String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject snapshot = root.get("snapshot").getAsJsonObject();
        this.nodeCount = snapshot.get("node_count").getAsInt();
        int edgeCount = snapshot.get("edge_count").getAsInt();
        // Each node takes six ints and each edge three, the same values as
        // SnapshotLoader.NODE_FIELD_COUNT and EDGE_FIELD_COUNT; with node_count 2 the nodes array
        // must hold exactly 12 values.
        this.nodes = this.readIntArray(root, "nodes", this.nodeCount * 6);
        this.edges = this.readIntArray(root, "edges", edgeCount * 3);
        this.strings = this.readStringArray(root, "strings");
    }

    private int[] readIntArray(@NotNull JsonObject from, @NotNull String key, int expectedLength) {
        try {
            JsonArray array = from.get(key).getAsJsonArray();
            int length = array.size();
            // A wrong length raises SnapshotException, which is rethrown unchecked; errors from a
            // missing key or a non-numeric element pass through the same catch unchanged.
            if (length != expectedLength) {
                throw new SnapshotException("array '" + key + "' length mismatch: found " + length + " but expected " + expectedLength);
            } else {
                int[] result = new int[length];

                for(int i = 0; i < length; ++i) {
                    result[i] = array.get(i).getAsInt();
                }

                return result;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Has no length check, so the string table may have any size.
     */
    private String[] readStringArray(@NotNull JsonObject from, @NotNull String key) {
        JsonArray array = from.get(key).getAsJsonArray();
        int length = array.size();
        String[] result = new String[length];

        for(int i = 0; i < length; ++i) {
            result[i] = array.get(i).getAsString();
        }

        return result;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
