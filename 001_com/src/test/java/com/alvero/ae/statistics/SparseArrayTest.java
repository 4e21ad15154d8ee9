package com.alvero.ae.statistics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The copy a snapshot takes of a record list: later writes to the live array stay out of it.
 */
class SparseArrayTest {
  @Test
  void writeToOriginalAfterCopyLeavesTheCopyUnchanged() {
    SparseArray<String> live = SparseArray.create();
    live.put(3, "a");
    SparseArray<String> copy = live.copy();
    live.put(3, "b");
    assertEquals("a", copy.get(3));
    assertEquals("b", live.get(3));
  }
}
