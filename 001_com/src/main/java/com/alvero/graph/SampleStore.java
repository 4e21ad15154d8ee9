package com.alvero.graph;

import com.alvero.ak.al.timeline.TimeScalePreset;
import com.alvero.ak.al.timeline.TimeSource;

import org.jetbrains.annotations.NotNull;

/**
 * Records indexed by id, together with a header time scale and a footer time source.
 */
public interface SampleStore<RecordType> {
  int getCount();

  int getCapacity();

  @NotNull
  RecordType getRecord(int id);

  long getRecordOffset(int id);

  long getStartTime();

  long getUptimeMs();

  @NotNull
  TimeScalePreset getHeader();

  void setHeader(@NotNull TimeScalePreset header);

  @NotNull
  TimeSource getFooter();

  void setFooter(@NotNull TimeSource time);

  // The names under which the timeline helpers read the store: the index range (-1 when empty),
  // the time of a record, the current time and the time source.
  default int firstIndex() {
    return getCount();
  }

  default int lastIndex() {
    return getCapacity();
  }

  default long timeAt(int id) {
    return getRecordOffset(id);
  }

  default long currentTime() {
    return getUptimeMs();
  }

  @NotNull
  default TimeSource getSource() {
    return getFooter();
  }

  /**
   * All callbacks default to no-ops, so listeners override only what they need.
   */
  interface Listener<RecordType> {
    default void onStart(@NotNull SampleStore<RecordType> table) {}

    default void onStop(@NotNull SampleStore<RecordType> table) {}

    default void onRecordAdded(@NotNull SampleStore<RecordType> table) {}

    default void onRecordRemoved(@NotNull SampleStore<RecordType> table) {}

    default void onReset(@NotNull SampleStore<RecordType> table) {}

    // The names under which the chart listeners take a change of the whole store and added records.
    default void dataChanged(@NotNull SampleStore<RecordType> table) {}

    default void onModelChanged(@NotNull SampleStore<RecordType> table) {}

    default void onRecordsAdded(@NotNull SampleStore<RecordType> table) {}
  }

  /**
   * By default registration is ignored, so a store that never changes need not keep listeners.
   */
  default void addListener(@NotNull Listener<RecordType> listener) {}

  default void removeListener(@NotNull Listener<RecordType> listener) {}
}
