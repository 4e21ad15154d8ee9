/*
 * Turns a profiling session's exception samples into per-frame throw counts and stores them in its
 * ExceptionCountColumn. Each kept sample adds its count to the throwing frame and every ancestor
 * up to the root. When enabled, it also fills per-thread tables and records throwing frames in a
 * marker. The session is returned unchanged, so the filter can sit in an observable map step while
 * its side effect updates the column.
 */
package com.alvero.ae.exceptions;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.snapshot.AllocationTotals;
import com.alvero.snapshot.ExceptionTable;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.PooledMarker;
import com.alvero.util.LongTable;

public final class ExceptionSnapshotFilter {
  
  @NotNull public final ExceptionCountColumn collector;
  
  @Nullable private final ClassName classFilter;
  @Nullable private final PooledMarker marker;
  private final boolean perThread;
  
  public ExceptionSnapshotFilter(@Nullable ClassName classFilter, boolean perThread, @Nullable PooledMarker marker) {
    this.classFilter = classFilter;
    this.perThread = perThread;
    this.marker = marker;
    this.collector = new ExceptionCountColumn();
  }
  
  @NotNull
  public ProfilingSession filterSnapshot(@NotNull ProfilingSession snapshot) {
    final ProfileData profileData = snapshot.getContext();
    final ExceptionTable exceptionTable = profileData.getExceptionTable();
    // New containers are built on each call, so counts from an earlier snapshot never carry over.
    final LongArray callCounts = new LongArray();
    final IntObjectMap<LongTable> threadCounts = new IntObjectMap<>();
    final FrameTable methods = profileData.getFrameTable();
    
    final int methodCount = profileData.getMethodCount();
    callCounts.fill(0, methodCount, 0L);
    exceptionTable.forEach((sampleIndex, sample) -> {
      final int parentCallFrame = sample.frameId;
      // Samples with frame id 0 are dropped before any counting or marking.
      if (parentCallFrame == 0) {
        return;
      }
      if (classFilter != null && !classFilter.equals(sample.classRef)) {
        return;
      }
      if (marker != null) {
        // Only the throwing frame itself is marked, not its ancestors.
        marker.add(parentCallFrame);
      }
      
      final long count = sample.count;
      // With perThread off, every sample shares thread key 0 and no per-thread table is created,
      // so data stays null and is never used.
      final int thread = perThread ? sample.threadId : 0;
      final LongTable data = perThread ? AllocationTotals.getOrCreateTable(threadCounts, thread) : null;
      // walk from the throwing frame up to the root, adding the count to every frame on the way
      for (int call = parentCallFrame; call != -1; call = methods.parentFrame(call)) {
        if (perThread) {
          data.add(call, count);
        }
        // Example: a sample with count 3 thrown in frame 9, whose parent is 4, whose parent is
        // root 1 (parent -1), adds 3 to entries 9, 4 and 1.
        callCounts.add(call, count);
      }
    });
    
    // The collector is shared with views built from it, so they read these new arrays after each
    // call.
    collector.setData(callCounts, threadCounts);
    return snapshot;
  }
}
