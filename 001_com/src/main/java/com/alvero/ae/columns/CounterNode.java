/*
 * Tree item for one counter, holding its id, its header panel and its sample view; the ripple
 * layer uses the header and the view to place its oval.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.ae.chart.SampleView;

public final class CounterNode extends Item {

  public CounterNode(
      @NotNull String guid,
      @NotNull String name,
      @NotNull HeaderPanel counter,
      @NotNull SampleView<CounterRecordProto> recordSource) {
    this.guid = guid;
    this.counter = counter;
    this.recordSource = recordSource;
    setName(name);
  }

  @NotNull
  public String getGuid() {
    return guid;
  }

  @NotNull
  public HeaderPanel getCounter() {
    return counter;
  }

  @NotNull
  public SampleView<CounterRecordProto> getRecordSource() {
    return recordSource;
  }

  /**
   * Reports the flag set by setVisible2, which starts true; GroupNode and SelectionPanel read it
   * through hasChildren.
   */
  @Override
  public boolean hasChildren() {
    return visible;
  }

  public void setVisible2(boolean value) {
    visible = value;
  }

  private final @NotNull String guid;
  private final @NotNull HeaderPanel counter;
  private final @NotNull SampleView<CounterRecordProto> recordSource;
  private boolean visible = true;
}
