/*
 * Computes memory sizes of object id sets against a heap graph, mostly by summing the shallow
 * sizes of a set's topmost members. Id arrays and sets are turned into fresh IdSets through native
 * calls, and totalSize reduces them; temporary sets are closed after use. Single ids take
 * shortcuts through the graph's shallow or retained size.
 */
package com.alvero.appcontext;

import com.alvero.Natives;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.laf.metal.ProgressListener;
import com.alvero.snapshot.ids.IdIterator;
import com.alvero.snapshot.ids.IdSet;

public final class SizeCalculator {
  private final HeapMemory graph;

  SizeCalculator(@NotNull HeapMemory graph, @NotNull IdSet idSet) {
    idSet.prepare();
    this.graph = graph;
    Natives.f(graph.getHandle(), graph.getIndexHandle(), idSet.getHandle());
    idSet.validate();
  }

  /**
   * Example: in {1,2,3}, where 2 and 3 have parent 1 and 1's parent lies outside the set, only 1
   * is collected, and the result is 1's shallow size.
   */
  public long totalSize(@NotNull IdSet idSet) {
    if (idSet.isEmpty()) {
      return 0L;
    }
    if (idSet.size() == 1) {
      return graph.getShallowSize(idSet.first());
    }
    IdSet retainedSet = null;
    IdIterator iterator = idSet.idIterator();
    while (iterator.hasNext()) {
      int id = iterator.next();
      // only ids whose parent is not in the same set are collected
      if (!idSet.contains(graph.parents.parentOf(id))) {
        if (retainedSet == null) {
          retainedSet = idSet.newEmptySet();
        }
        retainedSet.add(id);
      }
    }
    // If every id had its parent inside the set, every id is summed; otherwise only the collected ids
    // are summed.
    if (retainedSet != null) {
      long result = sumSizes(retainedSet);
      // The collected set is created and closed here, while the caller's set stays open.
      retainedSet.close();
      return result;
    } else {
      return sumSizes(idSet);
    }
  }

  private long sumSizes(@NotNull IdSet idSet) {
    long total = 0L;
    IdIterator iterator = idSet.idIterator();
    while (iterator.hasNext()) {
      total += graph.getShallowSize(iterator.next());
    }
    return total;
  }

  /**
   * Returns a new set that the caller owns and must close, as sizeOfSetWithProgress does with
   * try-with-resources.
   */
  public IdSet copySet(IdSet objectIds) {
    IdSet result = graph.newIdSet();
    Natives.f0m(graph.getHandle(), objectIds.getHandle(), graph.getIndexHandle(), result.getHandle());
    result.validate();
    return result;
  }

  /**
   * Covers the half-open range [fromIndex, toIndex); the checks reject a negative start, an end
   * past the array and a reversed range.
   */
  private IdSet setFromIds(@NotNull int[] ids, int fromIndex, int toIndex) {
    Checks.checkNonNegative(fromIndex);
    Checks.check(toIndex <= ids.length);
    Checks.check(fromIndex <= toIndex);
    IdSet result = graph.newIdSet();
    Natives.f0o(graph.getHandle(), ids, fromIndex, toIndex, graph.getIndexHandle(), result.getHandle());
    result.validate();
    return result;
  }

  public long sizeOfIds(int[] ids) {
    return sizeOfIdRange(ids, 0, ids.length);
  }

  public long sizeOfIdRange(@NotNull int[] ids, int lowIndex, int highIndex) {
    Checks.checkNonNegative(lowIndex);
    Checks.check(highIndex <= ids.length);
    Checks.check(lowIndex <= highIndex);
    // An empty range gives 0, and a single id uses the graph's retained size without building a
    // temporary set.
    if (lowIndex == highIndex) {
      return 0L;
    }
    if (lowIndex == highIndex - 1) {
      return graph.getRetainedSize(ids[lowIndex]);
    }
    try (IdSet idSet = setFromIds(ids, lowIndex, highIndex)) {
      return totalSize(idSet);
    }
  }

  public long sizeOfSetWithProgress(@NotNull IdSet idSet, @Nullable ProgressListener progressListener) {
    if (idSet.isEmpty()) {
      return 0L;
    }
    // The retained-size shortcut applies only when the flag allows it, no listener is waiting for
    // a count and the set holds one id; otherwise the set is copied and the listener gets the
    // copy's size.
    if (HeapMemory.RETAINED_SIZE_AVAILABLE && progressListener == null && idSet.size() == 1) {
      return graph.getRetainedSize(idSet.first());
    } else {
      try (IdSet copy = copySet(idSet)) {
        long result = totalSize(copy);
        if (progressListener != null) {
          progressListener.setCount(copy.size());
        }
        return result;
      }
    }
  }

  public long sizeOfSet(@NotNull IdSet idSet) {
    return sizeOfSetWithProgress(idSet, null);
  }
}
