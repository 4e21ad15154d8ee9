/*
 * A forward-only cursor over an IntBuffer that holds the buffer itself, checks its current size on
 * each hasNext, and cannot be reset.
 */
package com.alvero.graph;

import app.hash.IntBuffer;

import org.jetbrains.annotations.NotNull;

public final class IntCursor {
  @NotNull
  private final IntBuffer list;
  private int index;

  IntCursor(@NotNull IntBuffer list) {
    if (list == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.list = list;
    index = 0;
  }

  public boolean hasNext() {
    return index < list.size();
  }

  public int nextInt() {
    return list.get(index++);
  }

  public int nextRow() { return nextInt(); }
}
