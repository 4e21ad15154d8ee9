/*
 * Aggregate column that reuses another event column's values. It takes the base column's owner,
 * reports itself as indexed, and hands every getValueAt lookup to that base column.
 */
package com.alvero.snapshot;

public final class DerivedNode extends AggregateColumn {
  private final EventColumn baseNode;

  public DerivedNode(AggregateTable owner2, EventColumn baseNode, String name, AggregationKind aggregation) {
    super(baseNode.owner, owner2, name, aggregation);
    this.baseNode = baseNode;
  }

  @Override
  public boolean isIndexed() {
    return true;
  }

  @Override
  public long getValueAt(int eventIndex) {
    return baseNode.getValueAt(eventIndex);
  }

  public static final DerivedNode[] EMPTY2 = new DerivedNode[0];
}
