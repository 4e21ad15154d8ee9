/*
 * Turns the snapshot's monitor table into MonitorContention records and computes two totals.
 * collect must run first, or getRecords returns an empty list and both totals stay zero. collect
 * appends to the list and never clears it.
 */
package com.alvero.monitor.backtrace;

import com.alvero.graph.CallFrame;
import com.alvero.graph.FrameTable;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ThreadTable;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class MonitorCollector {
  @NotNull
  private final ArrayList<MonitorContention> records;
  @NotNull
  private final SnapshotData snapshot;
  private long totalTime;
  private long totalBlockTime;

  public MonitorCollector(@NotNull SnapshotData snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    records = new ArrayList<MonitorContention>();
    this.snapshot = snapshot;
  }

  /**
   * Each kept entry becomes a record. Its time is converted from nanoseconds to microseconds by
   * integer division, so 2,500,999 ns becomes 2500, and its count is stored as blockTime.
   */
  public void collect() {
    final SnapshotData snapshot = this.snapshot;
    final ClassResolver classResolver = snapshot.getProgressListener();
    final ThreadTable threadTable = snapshot.getThreadEntries();
    final FrameTable frameTable = snapshot.getReferenceTable();
    final int objectCount = snapshot.getObjectCount();
    snapshot.getMonitorTable().forEach((index, entry) -> {
      int waiterThread = entry.waiterThread;
      int waiterFrame = entry.waiterFrame;
      int ownerThread = entry.ownerThread;
      int className = entry.className;
      long timeNs = entry.timeNs;
      long count = entry.count;
      // Entries are skipped before any lookup when they have no waiting frame, a frame index at or
      // past the object count (these are logged), or a count of zero.
      if (waiterFrame == 0) {
        return;
      }
      if (waiterFrame >= objectCount) {
        Log.warn("monitors: frame " + waiterFrame + " of " + objectCount);
        return;
      }
      if (count == 0) {
        return;
      }
      // Contention whose waiting method belongs to a com.alvero.probes. class is left out.
      if (frameTable.getMethod(waiterFrame).getClassName().getInternalName().startsWith("com.alvero.probes.")) {
        return;
      }

      MonitorContention record = new MonitorContention(
          threadTable.get(waiterThread), threadTable.get(ownerThread),
          ClassRef.of(classResolver, StringUtils.orDefault(snapshot.getString(className), "<unknown>")), new CallFrame(waiterFrame), timeNs / 1000, count);

      records.add(record);
    });

    // totalBlockTime is the sum of the counts of the kept records. totalTime is not a sum over
    // records: it is the snapshot's whole monitor duration in microseconds.
    long blockTimeSum = 0L;
    for (MonitorContention record : records) {
      blockTimeSum += record.blockTime;
    }
    totalBlockTime = blockTimeSum;
    totalTime = snapshot.getMonitorDurationNs() / 1000;
  }

  @NotNull
  public ArrayList<MonitorContention> getRecords() {
    ArrayList<MonitorContention> records0 = records;
    if (records0 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return records0;
  }

  public long getTotalTime() {
    return totalTime;
  }

  public long getTotalBlockTime() {
    return totalBlockTime;
  }
}
