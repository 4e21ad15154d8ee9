package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.marker.Marker;

/**
 * Runs processIndex over the marked ids in parallel chunks (see ChunkedCollector for the split);
 * processIndex must be safe to call from several threads at once. A false return stops every
 * chunk early.
 */
public abstract class ChunkedRunner {
  volatile boolean stopRequested;

  public final void forEachRange(@NotNull Marker<?> marks) {
    // Reset on every call, as in ChunkedCollector.collect.
    stopRequested = false;
    ChunkedCollector.runChunks(marks, (from, to) -> {
      for (var it = ChunkedCollector.iterate(marks, from, to); it.advance() && !stopRequested; ) {
        if (!processIndex(it.current())) {
          stopRequested = true;
        }
      }
      // Chunks return nothing; runChunks is used only to run them and wait for all of them.
      return null;
    });
  }

  /**
   * Runs processIndex over every id from 1 up to (not including) idLimit.
   */
  public final void forEachRange(int idLimit) {
    stopRequested = false;
    ChunkedCollector.runChunks(idLimit, (from, to) -> {
      // Unlike the marker overload, every id in the range is visited, whether marked or not.
      for (int id = from; id < to && !stopRequested; id++) {
        if (!processIndex(id)) {
          stopRequested = true;
        }
      }
      return null;
    });
  }

  protected abstract boolean processIndex(int index);
}
