package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.marker.BitIterator;
import com.alvero.marker.Marker;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

/**
 * Splits the marked ids into chunks, visits each chunk on the common pool with its own
 * accumulator and returns the accumulators, one per chunk. processRange must only touch its own
 * accumulator; a false return stops every chunk early.
 */
public abstract class ChunkedCollector<R> {
  /** About one chunk per core; below MIN_CHUNK ids everything runs as one chunk. */
  private static final int PARALLELISM = Math.max(1, Runtime.getRuntime().availableProcessors());
  private static final int MIN_CHUNK = 100000;

  volatile boolean stopRequested;

  @NotNull
  public final ArrayList<R> collect(@NotNull Marker<?> marks) {
    // Reset on every call, or a stop from an earlier collect would end this one at once.
    stopRequested = false;
    return runChunks(marks, (from, to) -> {
      R result = createAccumulator();
      // The flag is checked on every step, so after one chunk returns false the others stop at
      // their next id.
      for (BitIterator it = iterate(marks, from, to); it.advance() && !stopRequested; ) {
        if (!processRange(it.current(), result)) {
          stopRequested = true;
        }
      }
      return result;
    });
  }

  @NotNull
  protected abstract R createAccumulator();

  /**
   * Visits one id; subclasses override this or processEntry.
   */
  protected boolean processRange(int id, @NotNull R accumulator) {
    return processEntry(id, accumulator);
  }

  protected boolean processEntry(int id, @NotNull R accumulator) {
    throw new UnsupportedOperationException(getClass().getName() + " overrides neither processRange nor processEntry");
  }

  @NotNull
  static BitIterator iterate(@NotNull Marker<?> marks, int from, int to) {
    return new BitIterator(marks, from, to);
  }

  /**
   * Chunk bounds start at 1 and are aligned down to multiples of 32 (as BitIterator requires); a
   * tail shorter than a third of a chunk joins the last chunk.
   */
  @NotNull
  static <T> ArrayList<T> runChunks(@NotNull Marker<?> marks, @NotNull BiFunction<Integer, Integer, T> chunk) {
    return runChunks(marks.getCapacity(), chunk);
  }

  @NotNull
  static <T> ArrayList<T> runChunks(int max, @NotNull BiFunction<Integer, Integer, T> chunk) {
    // With 1,000,000 ids and 8 cores, each chunk gets 125000 ids. The first chunk ends at 125001
    // aligned down to 124992.
    int partition = max < MIN_CHUNK ? max : max / PARALLELISM;
    ArrayList<CompletableFuture<T>> futures = new ArrayList<>();
    // Ids start at 1, so id 0 is never visited. With max 1 or less no chunk runs and the list is
    // empty.
    for (int start = 1; start < max; ) {
      int next = Math.min(start + partition, max);
      if (next != max) {
        next &= ~31;
      }
      // With partition 125000, a remainder under 41666 ids is folded into this chunk rather than
      // run as a small chunk of its own.
      if (max - next < partition / 3) {
        next = max;
      }
      int from = start;
      int to = next;
      futures.add(CompletableFuture.supplyAsync(() -> chunk.apply(from, to)));
      start = next;
    }
    ArrayList<T> results = new ArrayList<>(futures.size());
    for (CompletableFuture<T> future : futures) {
      // Results keep chunk order. An exception thrown in a chunk comes out of join wrapped in a
      // CompletionException.
      results.add(future.join());
    }
    return results;
  }
}
