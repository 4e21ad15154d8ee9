/*
 * A synthetic column that shares its delegate's event table but reads every value straight from
 * the delegate column, under its own kind, name and aggregate type.
 */
package com.alvero.graph;

public final class DelegatingNode extends DerivedNode2 {
  public static final DelegatingNode[] EMPTY = new DelegatingNode[0];

  private final EventColumn delegate;

  public DelegatingNode(NodeKind kind,
                        EventColumn delegate,
                        String name,
                        AggregateType aggregateType) {
    super(delegate.event, kind, name, aggregateType);
    this.delegate = delegate;
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }


  @Override
  public long getValue(int column) {
    return delegate.getValue(column);
  }
}
