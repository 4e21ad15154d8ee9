/*
 * Runs visitObject over every marked object of a heap marker. The objects are split into chunks
 * that run as tasks on a TaskQueue, and the method returns once all tasks finish. A false return
 * sets the shared volatile stop flag, and the other tasks quit after their current object.
 */
package com.alvero.graph;

import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ae.ae.comparison.ParallelExecutor;
import com.alvero.ak.aa.grouping.TaskQueue;

import org.jetbrains.annotations.NotNull;

public abstract class ParallelObjectVisitor {
  volatile boolean stopRequested;

  public final void forEachObject(@NotNull HeapMarker chosen) {
    stopRequested = false;

    int max = chosen.getCapacity();

    TaskQueue queue = new TaskQueue();
    // Below 100000 slots, one chunk covers everything. Otherwise each chunk is the capacity
    // divided by POOL_SIZE; with a capacity of 200000 and a pool of 2, the chunks are [1, 100000)
    // and [100000, 200000).
    int partition = max < 100000 ? max : max / ParallelExecutor.POOL_SIZE;
    for (int from = -1; from != max; ) {
      int start = from == -1 ? 1 : from;

      int next = Math.min(start + partition, max);
      if (next != max) {
        // align the chunk boundary down to a multiple of 32
        next = next & ~31;
      }
      // A tail shorter than a third of a chunk is merged into the current chunk.
      if (max - next < partition / 3) {
        next = max;
      }
      from = next;

      BitMarkerIterator allObjs = new BitMarkerIterator(chosen, start, next);
      queue.submit(() -> {
        while (allObjs.next()) {
          if (!visitObject(allObjs.current())) {
            stopRequested = true;
            break;
          }
          if (stopRequested) {
            break;
          }
        }
      });
    }

    queue.awaitAll();
  }

  protected abstract boolean visitObject(int obj);
}
