/*
 * A leaf in the counter legend tree that holds a counter's guid, the LegendPanel it belongs to and
 * the timeline pane of its records. Its emptiness is not computed here; it is a flag that starts
 * true and only changes through setEmpty.
 */
package com.alvero.ak.counters;

import com.alvero.chart.SampleTimelinePane;
import com.alvero.protocol.generated.CounterRecordProto;

import org.jetbrains.annotations.NotNull;

public final class CounterLeafNode extends LegendItem {
  @NotNull
  private final String guid;

  @NotNull
  private final LegendPanel category;

  @NotNull
  private final SampleTimelinePane<CounterRecordProto> records;

  /**
   * Starts true, so a new leaf reports itself empty until setEmpty(false) is called.
   */
  private boolean empty = true;

  public CounterLeafNode(@NotNull String guid, @NotNull String name, @NotNull LegendPanel category,
                         @NotNull SampleTimelinePane<CounterRecordProto> records) {
    super();
    this.guid = guid;
    this.category = category;
    this.records = records;

    setName(name);
  }

  @NotNull
  public String getGuid() {
    String result = guid;
    return result;
  }

  @NotNull
  public LegendPanel getCategory() {
    LegendPanel result = category;
    return result;
  }

  @NotNull
  public SampleTimelinePane<CounterRecordProto> getCounterRecords() {
    SampleTimelinePane<CounterRecordProto> result = records;
    return result;
  }

  @Override
  public boolean isEmpty() {
    return empty;
  }

  public void setEmpty(boolean empty) {
    // Parent groups cache their emptiness, so changing this does not update them until their
    // invalidateEmptyCache runs.
    this.empty = empty;
  }
}
