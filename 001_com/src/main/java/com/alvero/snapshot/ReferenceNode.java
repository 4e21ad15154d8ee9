/*
 * Event column of kind 5, marked as a stack column. It reads each value from its owning table's
 * owner, using the event index and the column index.
 */
package com.alvero.snapshot;


public class ReferenceNode extends EventColumn {
  ReferenceNode(EventTable owner, int id, String name) {
    super(owner, id, name);
  }

  @Override
  public final int getKind() {
    return 5;
  }

  @Override
  public final boolean isStackColumn() {
    return true;
  }

  @Override
  public long getValueAt(int eventIndex) {
    return owner.owner.readValue(owner, eventIndex, columnIndex);
  }
}
