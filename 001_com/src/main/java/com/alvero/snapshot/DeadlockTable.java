/*
 * Stores deadlock rows by row index on top of RecordList, turning proto builders into
 * DeadlockRecord objects and back. fillRecord goes through addRecord, which resolves the lock
 * class string index through the shared StringTable and remaps the name with this table's config.
 * buildRecord writes the raw string index back, so a proto that is read and written again keeps
 * the same index. The copy constructor starts from a template table and, when the two configs
 * differ, registers a listener that passes each row it receives back through addRecord, so the
 * name is remapped under this table's config.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.protocol.generated.DeadlockRecordProto;
import com.alvero.protocol.generated.DeadlockTableProto;

public final class DeadlockTable extends RecordList<DeadlockRecord, DeadlockTableProto, DeadlockRecordProto.Builder> {

  @NotNull
  private final StringTable strings;

  @NotNull
  private final ObfuscationMapper config;

  public DeadlockTable(@NotNull StringTable strings, @NotNull ObfuscationMapper config) {
    super(DeadlockTableProto.getDefaultInstance());
    this.strings = strings;
    this.config = config;
  }

  /**
   * strings and environment belong to the new table; the template only supplies the starting rows
   * through the superclass and a config to compare against.
   */
  public DeadlockTable(@NotNull DeadlockTable template, @NotNull StringTable strings, @NotNull ObfuscationMapper environment) {
    super(template);
    this.strings = strings;
    config = environment;
    if (!template.config.getConfig().equals(config.getConfig())) {
      addListener((p, row) -> addRecord(p, row.threadId, row.frameId, row.lockOwnerThreadId, row.lockOwnerFrameId, row.lockClassNameIndex,
                                        row.lockIdentityHashCode, row.detectedNs));
    }
  }

  /**
   * The proto's lock class name field carries a string-table index, not text; it goes through
   * addRecord as lockClassStringIndex.
   */
  void fillRecord(int index, @NotNull DeadlockRecordProto.Builder dst) {
    addRecord(index,
        dst.getThread(), dst.getFrame(), dst.getLockOwnerThread(), dst.getLockOwnerFrame(), dst.getLockClassName(),
        dst.getLockIdentityHashCode(), dst.getLockDetectedNs());
  }

  public void addRecord(int id, int threadId, int frameId, int lockOwnerThreadId, int lockOwnerFrameId, int lockClassStringIndex,
                        int lockIdentityHashCode, long detectedNs) {
    String className = strings.getStringOrUnknown(lockClassStringIndex);
    // Both the remapped ClassName and the original index are stored, so buildRecord can write the
    // proto without reversing the remapping.
    setRecord(id, new DeadlockRecord(threadId, frameId, lockOwnerThreadId, lockOwnerFrameId, ClassName.remap(config, className),
                                     lockClassStringIndex, lockIdentityHashCode, detectedNs));
  }

  /**
   * Returns null for an empty slot p; otherwise it fills dst and builds it, using
   * lockClassNameIndex rather than lockClass so the output matches what fillRecord reads.
   */
  @Nullable
  public DeadlockRecordProto buildRecord(int p, @NotNull DeadlockRecordProto.Builder dst) {
    DeadlockRecord record = getRecord(p);
    if (record == null) {
      return null;
    }

    return dst
        .setThread(record.threadId)
        .setFrame(record.frameId)
        .setLockOwnerThread(record.lockOwnerThreadId)
        .setLockOwnerFrame(record.lockOwnerFrameId)
        .setLockClassName(record.lockClassNameIndex)
        .setLockIdentityHashCode(record.lockIdentityHashCode)
        .setLockDetectedNs(record.detectedNs)
        .build();
  }




  /**
   * True as soon as the table holds any row at all.
   */
  public boolean isDetected() { return hasRecords(); }
}
