/*
 * Exposes an ItemSet of MeasurableRecord as an ItemSet of ReferenceStats by forwarding getItems
 * and findRelated to the wrapped set, casting the root passed to findRelated to MeasurableRecord.
 */
package com.alvero.youmonitor.build;

import com.alvero.youmonitor.MeasurableRecord;

import org.jetbrains.annotations.NotNull;

public class DelegatingEventSource extends ItemSet<ReferenceStats> {
  @NotNull
  private final ItemSet<MeasurableRecord> delegate;

  public DelegatingEventSource(@NotNull ItemSet<MeasurableRecord> delegate) {
    super( );
    this.delegate = delegate;
  }

  @Override
  public ReferenceStats[] getItems() {
    return delegate.getItems();
  }

  @Override
  public ReferenceStats[] findRelated(@NotNull ReferenceStats root) {
    return delegate.findRelated((MeasurableRecord) root);
  }
}
