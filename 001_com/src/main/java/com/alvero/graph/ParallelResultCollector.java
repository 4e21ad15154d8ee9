/*
 * Runs the same chunked parallel scan as ParallelObjectVisitor, but each chunk gets its own Result
 * from createLocalResult, which visitObject fills inside that chunk's task. collectResults returns
 * the list that the executor's awaitResults gathers once every task has finished. A false return
 * from any visit sets the shared volatile stop flag, so the other chunks end after their current
 * object.
 */
package com.alvero.graph;

import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ae.ae.comparison.ParallelExecutor;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class ParallelResultCollector<Result> {
  volatile boolean stopRequested;

  public final ArrayList<Result> collectResults(@NotNull HeapMarker chosen) {
    stopRequested = false;

    int max = chosen.getCapacity();

    ParallelExecutor<Result> queue = new ParallelExecutor<>();
    // One chunk covers everything under 100000 slots; otherwise each chunk is the capacity divided
    // by POOL_SIZE. Inner boundaries are aligned down to multiples of 32, and a tail shorter than
    // a third of a chunk is merged into the last chunk.
    int partition = max < 100000 ? max : max / ParallelExecutor.POOL_SIZE;
    for (int from = -1; from != max; ) {
      int start = from == -1 ? 1 : from;

      int next = Math.min(start + partition, max);
      if (next != max) {
        // align the chunk boundary down to a multiple of 32
        next = next & ~31;
      }
      if (max - next < partition / 3) {
        next = max;
      }
      from = next;

      // Created on the calling thread before submit and passed to only this chunk's task, so each
      // task writes into its own result object.
      Result result = createLocalResult();

      BitMarkerIterator allObjs = new BitMarkerIterator(chosen, start, next);
      queue.submitRunnable(() -> {
        while (allObjs.next()) {
          if (!visitObject(allObjs.current(), result)) {
            stopRequested = true;
            break;
          }
          if (stopRequested) {
            break;
          }
        }
      }, result);
    }


    return queue.awaitResults();
  }

  /** Subclasses give one of the links createLocalResult -> createCounters -> createResult; the last throws. */
  @NotNull
  protected Result createLocalResult() {
    return createCounters();
  }

  @NotNull
  protected Result createCounters() {
    return createResult();
  }

  @NotNull
  protected Result createResult() {
    throw new UnsupportedOperationException(getClass().getName());
  }

  /** Subclasses give one of the links visitObject -> addObject; the last throws. */
  protected boolean visitObject(int obj, @NotNull Result result) {
    return addObject(obj, result);
  }

  protected boolean addObject(int obj, @NotNull Result result) {
    throw new UnsupportedOperationException(getClass().getName());
  }
}
