/*
 * Size settings for ProfileTableWriter readers: offsets pass through unscaled, and each class id
 * is mapped through the writer's thread index and checked against its thread table.
 */
package com.alvero.dump.lookup;

import com.alvero.graph.ProfileTableWriter;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ThreadTable;

import org.jetbrains.annotations.NotNull;

class ClassTableSizeReader extends SnapshotSettings {
  @NotNull
  private final ProfileTableWriter reader;
  @NotNull
  private final ThreadTable classTable;

  public ClassTableSizeReader(@NotNull ProfileTableWriter reader) {
    this.reader = reader;
    classTable = this.reader.getTableSet().getThreadTable();
  }

  @Override
  public long toMillis(long offset) {
    return offset;
  }

  @Override
  public int validId(int classIdCount) {
    classIdCount = rawId(classIdCount);
    ThreadRecord ti = classTable.get(
      classIdCount);
    // An id with no ThreadRecord, or whose record lacks the TFI flag, becomes 1.
    return ti == null || !ti.hasTfiFlag() ? 1 : classIdCount;
  }

  @Override
  public int rawId(int classIdCount) {
    return reader.mapThreadIndex(classIdCount);
  }
}
