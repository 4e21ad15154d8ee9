/*
 * Holds one stored event: the table and event ids, each also exposed under a second field name,
 * and its int values. The values array is kept as passed, not copied, and getValue throws for an
 * index outside 0 to getValueCount() - 1.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

public class EventRecord {
  public final int eventTable;
  public final int eventId;
  /**
   * The same two ids under the names the event model reads them by.
   */
  public final int tableId;
  public final int key;
  @NotNull
  private final int[] values;

  public EventRecord(int eventTable, int eventId, @NotNull int[] values) {
    if (values == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.eventTable = eventTable;
    this.eventId = eventId;
    this.tableId = eventTable;
    this.key = eventId;
    this.values = values;
  }

  public int getValueCount() {
    return values.length;
  }

  public int getValue(int index) {
    return values[index];
  }
}
