/*
 * Parses the snapshot JSON text with Gson and exposes the node count, the flat nodes and edges int
 * arrays, and the string table to HeapSnapshotLoader. Before use, the nodes and edges arrays are
 * checked against node_count and edge_count, each times its per-record field count.
 */
package com.alvero.heapsnapshot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class SnapshotJsonReader {
  final int nodeCount;
  final int[] nodeFields;
  final int[] edgeFields;
  final String[] strings;

  public SnapshotJsonReader(@NotNull String string) {
    JsonObject root = JsonParser.parseString(string).getAsJsonObject();
    JsonObject snapshot = root.get("snapshot").getAsJsonObject();
    nodeCount = snapshot.get("node_count").getAsInt();
    int edgeCount = snapshot.get("edge_count").getAsInt();

    // With node_count 2, the nodes array must hold exactly 12 ints; otherwise
    // SnapshotFormatException is thrown.
    nodeFields = readIntArray(root, "nodes", nodeCount * HeapSnapshotLoader.NODE_FIELD_COUNT);
    edgeFields = readIntArray(root, "edges", edgeCount * HeapSnapshotLoader.EDGE_FIELD_COUNT);
    // The string table is read without any length check.
    strings = readStringArray(root, "strings");
  }

  @SneakyThrows
  private int[] readIntArray(@NotNull JsonObject root, @NotNull String name, int expectedLength) {
    JsonArray array = root.get(name).getAsJsonArray();
    int arrayLength = array.size();
    if (arrayLength != expectedLength) {
      throw new SnapshotFormatException("array '" + name + "' length mismatch: found " + arrayLength +
                                        " but expected " + expectedLength);
    }
    int[] result = new int[arrayLength];
    for (int i = 0; i < arrayLength; i++) {
      // Each element goes through getAsInt, so every entry in these arrays has to be numeric.
      result[i] = array.get(i).getAsInt();
    }
    return result;
  }

  private String[] readStringArray(@NotNull JsonObject root, @NotNull String name) {
    JsonArray array = root.get(name).getAsJsonArray();
    String[] result = new String[array.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = array.get(i).getAsString();
    }
    return result;
  }
}
