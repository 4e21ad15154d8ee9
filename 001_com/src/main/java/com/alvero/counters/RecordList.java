package com.alvero.counters;

import org.jetbrains.annotations.NotNull;

/**
 * Each index pairs a sample with its own start and end time.
 */
public interface RecordList<SampleType> {

  int getSize();

  @NotNull SampleType getSample(int index);

  long getStartTime(int index);

  long getEndTime(int index);
}
