/*
 * Groups QueryKey entries by a (slot, record) pair packed into one long, keeping one list per
 * pair, and counts how many entries were added with slot 0 and with any other slot.
 */
package com.alvero.graph;

import com.alvero.query.QueryKey;
import com.alvero.util.collections.EntryVisitor;
import app.hash.LongObjectMap;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntryMultimap {
  private final @NotNull LongObjectMap<ArrayList<QueryKey>> entriesByKey = new LongObjectMap<>();
  /**
   * The counters count added entries, not distinct pairs, so two entries for the same pair add 2.
   */
  public int nonZeroCount = 0;
  public int zeroCount = 0;

  public void addEntry(int slot, int record, @NotNull QueryKey entry) {
    long key = ByteUtils.pack(record, slot);
    ArrayList<QueryKey> list = entriesByKey.get(key);
    if (list == null) {
      list = new ArrayList<>();
      entriesByKey.put(key, list);
    }
    list.add(entry);
    if (slot == 0) zeroCount++;
    else nonZeroCount++;
  }

  /**
   * Returns null, not an empty list, when nothing was added for the pair.
   */
  public @Nullable ArrayList<QueryKey> entriesFor(int slot, int record) {
    long key = ByteUtils.pack(record, slot);
    ArrayList<QueryKey> list = entriesByKey.get(key);
    return list;
  }

  public void clear() {
    if (!entriesByKey.isEmpty()) entriesByKey.clear();
    nonZeroCount = 0;
    zeroCount = 0;
  }

  public boolean isEmpty() {
    return entriesByKey.isEmpty();
  }

  public void forEachEntry(@NotNull EntryVisitor<ArrayList<QueryKey>> visitor) {
    entriesByKey.forEach(visitor);
  }
}
