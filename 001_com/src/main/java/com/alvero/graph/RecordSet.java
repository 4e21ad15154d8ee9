package com.alvero.graph;

import app.hash.LongObjectMap;
import com.alvero.query.QueryKey;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The records (queries and other JEE events) collected per thread and frame. Thread 0 holds the
 * records of all threads together; recordCount counts the records added for a thread and
 * totalCount those added for all threads.
 */
public final class RecordSet {
  @NotNull
  private final LongObjectMap<ArrayList<QueryKey>> records = new LongObjectMap<>();
  public int recordCount = 0;
  public int totalCount = 0;

  public void addRecord(int thread, int frame, @NotNull QueryKey record) {
    // getRecords packs the pair in the same order.
    long key = ByteUtils.pack(frame, thread);
    ArrayList<QueryKey> list = records.get(key);
    // The first record for a pair creates its list. Duplicates are kept, in insertion order.
    if (list == null) {
      list = new ArrayList<>();
      records.put(key, list);
    }
    list.add(record);
    // Each record raises exactly one counter: totalCount for thread 0, recordCount for any other
    // thread.
    if (thread == 0) {
      totalCount++;
    } else {
      recordCount++;
    }
  }

  @Nullable
  public ArrayList<QueryKey> getRecords(int thread, int frame) {
    // Null when nothing was added for the pair.
    return records.get(ByteUtils.pack(frame, thread));
  }

  public boolean isEmpty() {
    return records.isEmpty();
  }

  /**
   * Returns the same result as getRecords, null included.
   */
  public ArrayList<QueryKey> entriesFor(int thread, int frame) { return getRecords(thread, frame); }
}
