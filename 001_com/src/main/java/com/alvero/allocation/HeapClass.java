/*
 * Represents a class found in a heap, identified only by its class index. Equality, hashing and
 * ordering all use that index. Index 0 stands for the system loader: it has no loader metadata,
 * and the name getters return the placeholder text for it. The registry id is looked up on first
 * use and then cached, and a pending count is kept that can be cleared to zero.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.retention.graph.Reachable;
import com.alvero.support.Utils;

public final class HeapClass implements Reachable, Comparable {
  public static final HeapClass[] EMPTY = new HeapClass[0];

  static final String SYSTEM_LOADER_NAME = "<System class loader>";

  public final @NotNull Heap heap;

  private final int classIndex;
  /**
   * Read once at construction, using the class metadata of the loader object classIndex.
   */
  private final @Nullable2 ClassName loader; // null for System

  private int pendingCount;
  private @Nullable2 Integer cachedValue;

  public HeapClass(@NotNull Heap heap, int classIndex, int pendingCount) {
    this.heap = heap;
    // The index must be non-negative, and the pending count must be positive when the object is
    // built.
    this.classIndex = Preconditions2.requireNonNegative(classIndex);
    this.pendingCount = Preconditions2.requirePositive(pendingCount);
    // Loader metadata is read eagerly, so a non-zero index must already have metadata in the heap.
    loader = (classIndex != 0) ? heap.getMetadataOf(classIndex).getOwner() : null;
  }

  @Override
  public int getIndex(@NotNull Heap heap) {
    // Caches the first lookup; the id does not record which heap supplied it.
    if (cachedValue != null) return cachedValue;

    // The registry relies on equals, which compares only classIndex.
    cachedValue = heap.classRegistry.idOf(this);
    return cachedValue;
  }

  public int getPendingCount() {
    return pendingCount;
  }

  public void clearPendingCount() {
    pendingCount = 0;
  }

  @Override
  public boolean isPendingFinalization() {
    return false;
  }

  public @NotNull String getLoaderName() {
    return (loader != null) ? loader.getName().getFullName() : SYSTEM_LOADER_NAME;
  }

  public @Nullable2 String getLoaderNameOrNull() {
    return (loader != null) ? loader.getName().getFullName() : null;
  }

  public @Nullable2 com.alvero.config.ClassName getLoaderObject() {
    return (loader != null) ? loader.getName() : null;
  }

  public @NotNull String getClassName() {
    // For index 0 this returns the system-loader placeholder rather than a class name.
    return (loader != null) ? loader.getName().getSimpleName() : SYSTEM_LOADER_NAME;
  }

  public int getClassIndex() {
    return classIndex;
  }

  public @NotNull ValueFormatter getClassDescriptor() {
    // Index 0 is rejected, because the system entry has no metadata to describe.
    Preconditions2.requireNonZero(classIndex);
    return Preconditions2.requireNonNull(heap.getMetadataOf(classIndex).getArrayLayout());
  }

  public int compareIndex(@NotNull HeapClass h) {
    return Utils.compare(classIndex, h.classIndex);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof HeapClass)) return false;
    return classIndex == ((HeapClass) o).classIndex;
  }

  @Override
  public int hashCode() {
    return classIndex;
  }

  @Override
  public int compareTo(@NotNull Object o) {
    // Any object that is not a HeapClass causes a ClassCastException in the cast.
    return compareIndex((HeapClass) o);
  }
}
