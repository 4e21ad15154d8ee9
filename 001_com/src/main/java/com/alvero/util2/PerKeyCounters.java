/*
 * Collects a growing list of int values per int key, creating each key's buffer on its first add.
 */
package com.alvero.util2;

import app.hash.IntBuffer;
import app.hash.IntMap;

import org.jetbrains.annotations.NotNull;

public final class PerKeyCounters {
  private final IntMap<IntBuffer> counters = new IntMap<>();

  public void add(int index, int value) {
    IntBuffer buffer = counters.get(index);
    if (buffer == null) {
      buffer = new IntBuffer();
      counters.put(index, buffer);
    }
    buffer.add(value);
  }

  @NotNull
  public IntBuffer get(int index) {
    IntBuffer buffer = counters.get(index);
    // Every missing key gets the one shared empty buffer, so callers must not modify what get
    // returns.
    return buffer != null ? buffer : EMPTY;
  }

  public boolean isEmpty(int index) {
    return size(index) == 0;
  }

  public int size(int index) {
    IntBuffer buffer = counters.get(index);
    return buffer != null ? buffer.size() : 0;
  }

  public int[] getKeys() {
    return counters.keys();
  }

  private static final IntBuffer EMPTY = new IntBuffer();
}
