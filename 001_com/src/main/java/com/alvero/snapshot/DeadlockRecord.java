/*
 * Immutable value holder for one deadlock table row: the thread and frame ids, the lock owner's
 * thread and frame ids, the lock class, its string index, an identity hash and a nanosecond time.
 * DeadlockTable builds it and reads its fields back.
 */
package com.alvero.snapshot;

import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;

public class DeadlockRecord {

  public final int threadId;
  public final int frameId;
  public final int lockOwnerThreadId;
  public final int lockOwnerFrameId;
  @Nullable
  public final ClassName lockClass;
  /**
   * Kept beside lockClass because DeadlockTable writes this raw string index back to the proto,
   * not the remapped name.
   */
  final int lockClassNameIndex;
  public final int lockIdentityHashCode;
  public final long detectedNs;

  public DeadlockRecord(int threadId, int frameId, int lockOwnerThreadId, int lockOwnerFrameId,
                        @Nullable ClassName lockClass, int lockClassNameIndex, int lockIdentityHashCode, long detectedNs) {
    this.threadId = threadId;
    this.frameId = frameId;
    this.lockOwnerThreadId = lockOwnerThreadId;
    this.lockOwnerFrameId = lockOwnerFrameId;
    this.lockClass = lockClass;
    this.lockClassNameIndex = lockClassNameIndex;
    this.lockIdentityHashCode = lockIdentityHashCode;
    this.detectedNs = detectedNs;
  }

}
