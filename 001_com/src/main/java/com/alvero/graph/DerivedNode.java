/*
 * A text column whose values are computed on each read by its event table's valueSource, given the
 * table, the row and this column's index.
 */
package com.alvero.graph;

public class DerivedNode extends EventColumn {
  DerivedNode(EventTable event, int index, String name) {
    super(event, index, name);
  }

  @Override
  public final int getColumnType() {
    return 5;
  }

  @Override
  public final boolean isText() {
    return true;
  }

  @Override
  public long getValue(int sle) {
    return event.valueSource.computeValue(event, sle, myIndex);
  }
}
