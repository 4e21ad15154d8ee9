/*
 * Event column whose cells hold indices of snapshot strings, readable either as the raw index or
 * as converted text looked up in the current snapshot.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

public final class StringValue extends EventColumn {
  StringValue(EventTable event, int column, String name) {
    super(event, column, name);
  }

  @Override
  public int getColumnType() {
    return 4;
  }

  @Override
  public boolean isSortable() {
    return true;
  }

  @Override
  public int getIntValue(int eventIndex) {
    return event.storage.getValue(event, eventIndex, myIndex);
  }

  @Override
  public long getValue(int eventIndex) {
    return getStringIndex(eventIndex);
  }

  @NotNull
  public String getString(int eventIndex) {
    final int stringIndex = getStringIndex(eventIndex);
    // Indices of zero or below mean no string and yield an empty string without touching the
    // snapshot.
    if (stringIndex <= 0) return "";

    final SnapshotData data = event.storage.getSnapshot();
    final String fromSnapshot = data.getString(stringIndex);
    // An index the snapshot can't resolve yields a placeholder naming it, e.g. index 42 gives
    // "<unknown 42>".
    if (fromSnapshot == null) return "<unknown " + stringIndex + ">";

    return data.getStringConverter().convert(fromSnapshot);
  }
}
