package com.alvero.snapshot;

import app.hash.IntList;
import com.alvero.annotations.NotNull;

/**
 * Forward-only iterator over the row ids of an event table (all of them, or those a filter keeps);
 * it reads the list in place rather than copying it.
 */
public final class IndexIterator {

  @NotNull
  private final IntList rows;

  private int position;

  IndexIterator(@NotNull IntList rows) {
    this.rows = rows;
  }

  public boolean hasNext() {
    return position < rows.size();
  }

  public int nextIndex() {
    // There is no check beyond the list's own, so call hasNext first.
    return rows.getInt(position++);
  }
}
