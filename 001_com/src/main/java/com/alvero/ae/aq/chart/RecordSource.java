/*
 * Read-side contract for an indexed sequence of timestamped records, with a capacity setting and
 * listeners for inserts and clears.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;

public interface RecordSource<RecordType> {
  int getCount();

  long getTimestamp(int n);

  /**
   * getTime, rowOf and toIndex are aliases that forward to getTimestamp and findIndex, so an
   * implementor provides only the base methods.
   */
  default long getTime(int n) { return getTimestamp(n); }

  int findIndex(int n);

  default int rowOf(int n) { return findIndex(n); }

  default int toIndex(int n) { return findIndex(n); }

  @NotNull RecordType getRecord(int n);

  void addListener(@NotNull RecordListener<RecordType> listener);

  void removeListener(@NotNull RecordListener<RecordType> listener);

  long getCapacity();

  void setCapacity(long capacity);

  public interface RecordListener<RecordType> {
    /**
     * The defaults only reject a null source, so a listener overrides just the events it needs.
     */
    public default void onRecordInserted(@NotNull RecordSource<RecordType> eventSource, int index) {
      if (eventSource == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    public default void onCleared(@NotNull RecordSource<RecordType> eventSource) {
      if (eventSource == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

}
