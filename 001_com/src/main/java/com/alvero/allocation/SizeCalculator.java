/*
 * Computes object sizes within a Heap, using native calls that turn a selection of objects into a
 * new marker. The constructor hands an empty marker to a native routine and validates it
 * afterwards. copySelection and sliceSelection pass either a marker's words or a range of ids to
 * native routines, which fill a fresh marker. The size methods then sum shallow sizes over that
 * result. A single object instead takes a shortcut through the heap's own retained size. Callers
 * close the markers these helpers return.
 */
package com.alvero.allocation;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.PortHolder;

/**
 * Computes sizes.
 */
public final class SizeCalculator {
  private final Heap memPart;

  SizeCalculator(@NotNull Heap memPart, @NotNull MemPartMarker marker) {
    // The marker must be empty before its word array goes to the native call, and it is validated
    // only after that call returns.
    marker.assertEmpty();

    this.memPart = memPart;
    Natives.f(memPart.nativeHandle(), memPart.markerSize(), marker.getWords());
    marker.validate();
  }

  public long sizeOf(@NotNull MemPartMarker marker) {
    if (marker.isEmpty()) {
      return 0;
    }

    // With exactly one marked object, its shallow size is returned without iterating.
    if (marker.getCardinality() == 1) {
      return memPart.getShallowSize(marker.first());
    }

    return sumSizes(marker);
  }

  private long sumSizes(@NotNull MemPartMarker marker) {
    long sum = 0;
    Heap memPart = this.memPart;
    for (BitIterator it = marker.iterator(); it.advance(); ) {
      sum += memPart.getShallowSize(it.current());
    }
    return sum;
  }

  @SuppressWarnings("resource")
  public MemPartMarker copySelection(MemPartMarker marker) {
    // The caller owns the returned marker and must close it, as sizeOfRange and sizeOfWithStats do
    // with try-with-resources.
    MemPartMarker copy = memPart.createMarker();
    Natives.f0m(memPart.nativeHandle(), marker.getWords(), memPart.markerSize(), copy.getWords());
    copy.validate();

    return copy;
  }

  @SuppressWarnings("resource")
  private MemPartMarker sliceSelection(@NotNull int[] arr, int from, int to) {
    // The range is [from, to), with 0 <= from <= to <= length. For example, from 2 and to 5 covers
    // arr[2], arr[3] and arr[4].
    Preconditions2.requireNonNegative(from);
    Preconditions2.requireTrue(to <= arr.length);
    Preconditions2.requireTrue(from <= to);

    MemPartMarker copy = memPart.createMarker();
    Natives.f0o(memPart.nativeHandle(), arr, from, to, memPart.markerSize(), copy.getWords());
    copy.validate();

    return copy;
  }

  public long sizeOfAll(int[] nodes) {
    return sizeOfRange(nodes, 0, nodes.length);
  }

  public long sizeOfRange(@NotNull int[] nodes, int from, int to) {
    Preconditions2.requireNonNegative(from);
    Preconditions2.requireTrue(to <= nodes.length);
    Preconditions2.requireTrue(from <= to);

    if (from == to) {
      return 0;
    }

    // A one-element range, e.g. from 3 and to 4, returns the heap's retained size for nodes[3]
    // without building a marker.
    if (from == to - 1) {
      return memPart.getRetainedSize(nodes[from]);
    }

    try (MemPartMarker marker = sliceSelection(nodes, from, to)) {
      return sizeOf(marker);
    }
  }

  public long sizeOfWithStats(@NotNull MemPartMarker snid2, @Nullable2 PortHolder stats) {
    if (snid2.isEmpty()) {
      return 0;
    }

    // The shortcut needs the fast-path flag, no stats to fill, and exactly one marked object. When
    // stats are given, the copy is always built so that its cardinality can be reported.
    if (Heap.SINGLE_NODE_FAST_PATH && stats == null && snid2.getCardinality() == 1) {
      return memPart.getRetainedSize(snid2.first());
    }

    try (MemPartMarker marker = copySelection(snid2)) {
      long size = sizeOf(marker);
      if (stats != null) {
        // Stats receive the number of objects in the copied selection, not in the input marker.
        stats.setValue(marker.getCardinality());
      }
      return size;
    }
  }

  /** The set retained by the marked objects. */
  public MemPartMarker retainedBy(@NotNull MemPartMarker marker) { return copySelection(marker); }

  /** The retained size of the marked objects. */
  public long retainedSize(@NotNull MemPartMarker marker) { return sizeOfSelection(marker); }

  /**
   * Routes to sizeOfSelection, like retainedSize.
   */
  public long retainedSizeOf(@NotNull MemPartMarker marker) { return sizeOfSelection(marker); }

  /**
   * Another route to sizeOfSelection, with no stats.
   */
  public long computeSize(@NotNull MemPartMarker marker) { return sizeOfSelection(marker); }

  /** The sum of the shallow sizes of the marked objects. */
  public long shallowSizeOf(@NotNull MemPartMarker marker) { return sizeOf(marker); }

  /**
   * Alias of sizeOf, as is getTotalSize.
   */
  public long getSize(@NotNull MemPartMarker marker) { return sizeOf(marker); }

  public long getTotalSize(@NotNull MemPartMarker marker) { return sizeOf(marker); }

  /** The retained size of the given objects together. */
  public long sumOf(@NotNull int[] nodes) { return sizeOfAll(nodes); }

  /**
   * Alias of sizeOfAll, like sumOf.
   */
  public long calculateRetainedSize(@NotNull int[] nodes) { return sizeOfAll(nodes); }

  /**
   * Passes no stats, so the single-object fast path can apply.
   */
  public long sizeOfSelection(MemPartMarker marker) {
    return sizeOfWithStats(marker, null);
  }
}
