/*
 * Compares invocation counts between an older and a newer call count table. Old counts are read by
 * method ordinal, while new counts go through an index map filled by mapIndex. getDiff subtracts
 * the old count from the new one, so mapIndex calls must be made before counts are read.
 */
package com.alvero.ak.alloc;

import com.alvero.graph.CallCountTable;
import com.alvero.graph.Method;
import app.hash.IntIntMap;

import org.jetbrains.annotations.NotNull;

public class CountDiff {
  @NotNull
  private final CallCountTable oldCounts;
  @NotNull
  private final CallCountTable newCounts;
  @NotNull
  private final IntIntMap methodIndex;

  public CountDiff(@NotNull CallCountTable oldCounts, @NotNull CallCountTable newCounts) {
    if (oldCounts == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (newCounts == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    methodIndex = new IntIntMap();
    this.oldCounts = oldCounts;
    this.newCounts = newCounts;
  }

  @NotNull
  public CallCountTable getNewCounts() {
    final CallCountTable counts = newCounts;
    if (counts == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return counts;
  }

  /**
   * Keys the map by the method ordinal in the old table and stores the matching index in the new
   * table.
   */
  public void mapIndex(int oldIndex, int newIndex) {
    methodIndex.put(oldIndex, newIndex);
  }

  public long getNewCount(@NotNull Method method) {
    if (method == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    var index = methodIndex.get(method.getOrdinal());
    // A mapped index of 0 counts as unmapped, so the new count is 0; for example old 4 and
    // unmapped gives a diff of -4.
    return index == 0 ? 0 : newCounts.getValue(index);
  }

  public long getOldCount(@NotNull Method method) {
    if (method == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The old table is read by ordinal directly, without the index map.
    return oldCounts.getValue(method.getOrdinal());
  }

  public long getDiff(@NotNull Method method) {
    if (method == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // With an old count of 5 and a new count of 8 this returns 3.
    return getNewCount(method) - getOldCount(method);
  }
}
