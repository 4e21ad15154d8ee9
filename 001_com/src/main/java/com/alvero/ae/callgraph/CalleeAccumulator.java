/*
 * Sums aggregations into their total fields: from frame 0 alone when no selection is given,
 * otherwise over the frames of a pruned copy of the selection. Every total is reset to zero first,
 * so accumulate can be called again on the same aggregations.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.HeapPaths;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;

/**
 * Computes the totals of the aggregations over the selected frames, or
 * over the root frame when there is no selection.
 */
public final class CalleeAccumulator {
  private final @NotNull FrameTable frames;
  private final @NotNull Aggregation<?> [] aggregations;
  private final @Nullable2 PooledMarker selection;

  public CalleeAccumulator(@NotNull FrameTable frames,
      @NotNull Aggregation<?> [] aggregations,
      @Nullable2 PooledMarker selection) {
    this.frames = frames;
    this.aggregations = aggregations;
    this.selection = selection;
  }

  public void accumulate() {
    for (Aggregation<?> a: aggregations) {
      // Only AGGREGATE groups are accepted; any other kind fails this check.
      Preconditions2.requireEqual(a.kind, GroupKind.AGGREGATE);
      a.total = 0;
    }
    if (selection == null) {
      for (Aggregation<?> a : aggregations) {
        a.total = a.value.get(0);
      }
      return;
    }
    // The copy is pruned in place and released when the block closes, so HeapPaths.pruneNested
    // never changes the caller's selection.
    try (PooledMarker copy = selection.copy()) {
      HeapPaths.pruneNested(frames, copy);
      BitIterator i = copy.iterator();
      while (i.advance()) {
        int stackPtr = i.current();
        for (Aggregation<?> a: aggregations) {
          a.total += a.value.get(stackPtr);
        }
      }
    }
  }
}
