/*
 * Walks the row ids in the table's emptyRows list in order, reading that list directly; check
 * hasNext before each nextIndex.
 */
package com.alvero.snapshot;


import app.hash.IntList;
import com.alvero.annotations.NotNull;

public final class EventColumnCursor {

  @NotNull
  private final IntList values;

  private int position;

  EventColumnCursor(@NotNull EventTable table) {
    values = table.emptyRows;
    position = 0;
  }

  public boolean hasNext() {
    return position < values.size();
  }

  public int nextIndex() {
    return values.getInt(position++);
  }

}
