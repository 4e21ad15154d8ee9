/*
 * Gives indexed access to samples, each with a start time and an end time.
 */
package com.alvero.counters;

import org.jetbrains.annotations.NotNull;

public interface RecordList<SampleType> {

  int getSize();

  @NotNull SampleType getSample(int index);

  long getStartTime(int index);

  long getEndTime(int index);

  // The names under which CounterFunctions reads a sample list.
  default int size() { return getSize(); }

  @NotNull
  default SampleType get(int index) { return getSample(index); }

  default long startTimeAt(int index) { return getStartTime(index); }

  /**
   * timeAt returns the sample's end time, not its start time.
   */
  default long timeAt(int index) { return getEndTime(index); }
}
