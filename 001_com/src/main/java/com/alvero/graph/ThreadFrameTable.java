/*
 * Stores one packed (thread, frame) long per id and converts it to and from
 * ThreadFrameRecordProto. Entries are added in two ways: appendRecord writes plain keys at the
 * current size, and appendFrame writes keys carrying the Keys marker bit as temporary entries.
 * buildRecord returns null for marked entries, and FrameIndex calls both append methods when a
 * lookup misses.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.ThreadFrameRecordProto;
import com.alvero.protocol.generated.ThreadFrameTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadFrameTable extends AbstractLongTable {
  public ThreadFrameTable() {
    super(ThreadFrameTableProto.getDefaultInstance(), ONE_MB);
  }

  public ThreadFrameTable(@NotNull ThreadFrameTable source) {
    super(source);
    // The copy keeps the temporary id sequence, so appendFrame on it continues where the source
    // left off.
    nextIndex = source.nextIndex;
  }

  void writeRecord(int id, @NotNull ThreadFrameRecordProto.Builder record) {
    setValue(id, Keys.pack(record.getThread(),record.getFrame()));
  }

  public @Nullable ThreadFrameRecordProto buildRecord(
      int id, @NotNull ThreadFrameRecordProto.Builder record) {
    long key = getValue(id);
    // Marked entries are temporary and yield null instead of a message.
    if (Keys.hasFlag(key)) return null;
    return record.setThread(Keys.lowInt(key)).setFrame(Keys.highInt(key)).build();
  }

  public void removeUnused() {
    forEachEntry(
        (id, key) -> {
          if (Keys.hasFlag(key)) resetEntry(id);
        });
    nextIndex = -1;
  }
  /**
   * -1 means unset: the next appendFrame starts at the capacity read from the table proto.
   */
  private int nextIndex = -1;

  // Flagged entries are placed after the stored capacity and are dropped by removeUnused().
  public int appendFrame(int thread, int frame) {
    if (nextIndex == -1) {
      nextIndex = ((ThreadFrameTableProto) getTableProto()).getCapacity();
    }
    int id = nextIndex++;
    setValue(id, Keys.packFlagged(thread, frame));
    return id;
  }

  public int appendRecord(int thread, int frame) {
    // Ids start at 1 even for an empty table: size 0 gives id 1, and size 5 gives id 5.
    int id = Math.max(1, getSize());
    setValue(id, Keys.pack(thread, frame));
    return id;
  }

  @Override
  void fillRecord(int id, @NotNull GeneratedMessage.Builder record) {
    writeRecord(id, (ThreadFrameRecordProto.Builder) record);
  }

  @Override
  public @Nullable Message toMessage(int id, @NotNull GeneratedMessage.Builder record) {
    return buildRecord(id, (ThreadFrameRecordProto.Builder) record);
  }

  public void finishLoading() { removeUnused(); }

  public long getInfo(int id) { return getValue(id); }

  /** The packed (thread, frame) key of a thread-frame id. */
  public long getKey(int id) { return getValue(id); }

  public int capacity() { return getSize(); }
}
