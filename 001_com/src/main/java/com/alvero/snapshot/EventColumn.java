/*
 * Abstract base for one column of an EventTable: subclasses supply getKind and getValueAt and may
 * override the flag methods, the sort key, the description and the title. Two columns are equal
 * only when they have the same concrete class, columnIndex and owner. equals, hashCode and
 * toString are final, so every subclass keeps that rule.
 */
package com.alvero.snapshot;


import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Objects;

public abstract class EventColumn {

  public static final String WHEN_TITLE = "When";
  public static final String START_TITLE = "Start";
  public static final String END_TITLE = "End";
  public static final String THREAD_TITLE = "Thread";
  public static final String STACK_TRACE_TITLE = "Stack Trace";

  /**
   * Mutable but part of equals and hashCode; changing it while the column is a key in a hash set
   * or map makes that entry unreachable.
   */
  public int columnIndex;

  public final String name;

  public final EventTable owner;

  int lastIndex = -1;

  EventColumn(@NotNull EventTable owner, int index, String name) {
    this.owner = owner;
    columnIndex = index;
    this.name = name;
  }

  public abstract int getKind();

  /**
   * True for thread and stack columns, taken from the two overridable checks below.
   */
  public final boolean isMarker() {
    return isThreadColumn() || isStackColumn();
  }

  public final boolean isMarkerLike() {
    return isThreadColumn() || isStackColumn();
  }

  public boolean isThreadColumn() {
    return false;
  }

  public boolean isStackColumn() {
    return false;
  }

  public boolean isNested() {
    return false;
  }

  public boolean isNullable() {
    return false;
  }

  public boolean isHidden() {
    return false;
  }

  @SuppressWarnings("UnusedParameters")
  public int getSortKey(int p) {
    throw new UnsupportedOperationException();
  }

  public boolean isLong() {
    return false;
  }

  public boolean isIndexed() {
    return false;
  }

  public abstract long getValueAt(int row);

  @NotNull
  public String getName() {
    return name;
  }

  @Override
  public final String toString() {
    // Uses the overridden hashCode, not the identity hash, so two equal columns print the same hex
    // value.
    return "EventColumn@" + Integer.toHexString(hashCode()) + "{" + name + "}";
  }

  @Nullable
  public String getDescription() {
    return null;
  }

  /**
   * The name under which the table views show the column; columns with a display title override it.
   */
  @NotNull
  public String getTitle() { return getName(); }

  public EventTable getOwner() {
    return owner;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o)
      return true;

    // Compares exact classes, so a subclass column never equals a base or sibling-class column
    // with the same index and owner.
    if (o == null || getClass() != o.getClass())
      return false;

    EventColumn that = (EventColumn) o;

    return columnIndex == that.columnIndex && Objects.equals(owner, that.owner);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(columnIndex, owner);
  }

}
