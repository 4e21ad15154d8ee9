package com.alvero.ae.statistics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The copy a snapshot takes of a record list: later writes to the live array stay out of it.
 */
class SparseArrayTest {
  /**
   * Overwriting the key the copy already holds, rather than adding a new one, is what shows
   * whether the copy shares storage with the live array.
   */
  @Test
  void writeToOriginalAfterCopyLeavesTheCopyUnchanged() {
    SparseArray<String> live = SparseArray.create();
    live.put(3, "a");
    SparseArray<String> copy = live.copy();
    live.put(3, "b");
    assertEquals("a", copy.get(3));
    assertEquals("b", live.get(3));
  }

  @Test
  void longArrayWriteToOriginalAfterCopyLeavesTheCopyUnchanged() {
    com.alvero.graph.SparseLongArray live = com.alvero.graph.SparseLongArray.createDefault();
    live.setValue(3, 1L);
    com.alvero.graph.SparseLongArray copy = live.copy();
    live.setValue(3, 2L);
    assertEquals(1L, copy.getValue(3));
    assertEquals(2L, live.getValue(3));
  }
}
