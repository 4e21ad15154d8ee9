/*
 * Maps packed (thread, frame) keys to ids in a ThreadFrameTable; the map is rebuilt from the
 * table's entries, and a miss can append a new entry to the table and record its id.
 */
package com.alvero.graph;

import app.hash.HandleResolver;

import org.jetbrains.annotations.NotNull;

public final class FrameIndex {
  @NotNull private final ThreadFrameTable source;

  public FrameIndex(@NotNull ThreadFrameTable source) {
    this.source = source;
  }

  final @NotNull HandleResolver index = new HandleResolver();

  void rebuildIndex() {
    index.clear();
    index.ensureCapacity(source.getSize());
    source.forEachEntry(
        (id, key) -> {
          // Flagged entries are indexed under their unflagged key, so later lookups with a plain
          // packed key find them.
          index.put(Keys.clearFlag(key), id);
        });
  }

  public int lookupOrCreate(int thread, int frame, boolean allocate) {
    long key = Keys.pack(thread, frame);
    int ix = index.get(key);
    if (ix != 0) return ix;
    // get gives 0 both for a stored id 0 and for a missing key, so containsKey tells them apart;
    // -1 means not found when allocation is off.
    if (index.containsKey(key)) return 0;
    if (!allocate) return -1;
    ix = source.appendFrame(thread, frame);
    index.put(key, ix);
    return ix;
  }

  public int lookupOrCompute(int thread, int frame) {
    long key = Keys.pack(thread, frame);
    int ix = index.get(key);
    if (ix == 0 && !index.containsKey(key)) {
      ix = source.appendRecord(thread, frame);
      index.put(key, ix);
    }
    return ix;
  }

  // Names under which SnapshotData calls the index.
  public void rebuild() { rebuildIndex(); }

  public int getValue(int thread, int frame, boolean allocate) { return lookupOrCreate(thread, frame, allocate); }

  public int getDelta(int thread, int frame) { return lookupOrCompute(thread, frame); }
}
