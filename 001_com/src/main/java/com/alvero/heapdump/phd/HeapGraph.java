package com.alvero.heapdump.phd;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapStorage;
import com.alvero.annotations.NotNull;

/**
 * Gives the object graph one access interface whether it is backed by a Heap or by a HeapStorage.
 */
public abstract class HeapGraph {

  /**
   * With the Heap wrapper the argument is an object id; with the HeapStorage wrapper it is a class
   * id. A caller holding only an object id must call getClassId first on a storage-backed graph.
   */
  public abstract ClassMetadata classOf(int id);

  public abstract int getIdLimit();

  public abstract int getClassId(int id);

  public abstract void addRef(int id, int fieldIndex, int ref);

  public abstract int getRef(int id, int fieldIndex);

  public abstract int getRefCount(int id);

  /**
   * Returns the handle of the underlying heap or storage, passed through unchanged.
   */
  public abstract long /*handle*/ getHandle();

  /** Writes ref into the given slot of the object, as addRef does. */
  public void setRef(int id, int ref, int slot) { addRef(id, ref, slot); }

  /**
   * Wraps a Heap; every method delegates directly, and classOf takes an object id.
   */
  public static HeapGraph of(@NotNull final Heap heap) {
    // Checks here so a null fails when the wrapper is made, not later inside the first delegated
    // call.
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The anonymous class keeps the heap reference itself, so every call reaches the live heap and
    // later changes to it are seen.
    return new HeapGraph() {
      @Override
      public ClassMetadata classOf(int id) {
        return heap.classMetadataOf(id);
      }

      @Override
      public int getIdLimit() {
        return heap.getIdLimit();
      }

      @Override
      public int getClassId(int id) {
        return heap.getClassId(id);
      }

      @Override
      public void addRef(int id, int fieldIndex, int ref) {
        heap.addRef(id, fieldIndex, ref);
      }

      @Override
      public long getHandle() {
        return heap.getHandle();
      }

      @Override
      public int getRef(int id, int fieldIndex) {
        return heap.getRef(id, fieldIndex);
      }

      @Override
      public int getRefCount(int id) {
        return heap.getRefCount(id);
      }
    };
  }

  /**
   * Wraps a HeapStorage; here classOf passes its argument to HeapStorage.classOf as a class id,
   * unlike the Heap wrapper, which passes an object id.
   */
  public static HeapGraph ofStorage(@NotNull final HeapStorage heap) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return new HeapGraph() {
      @Override
      public ClassMetadata classOf(int classId) {
        // The parameter is a class id, not an object id as in the Heap wrapper.
        return heap.classOf(classId);
      }

      @Override
      public int getIdLimit() {
        return heap.getIdLimit();
      }

      @Override
      public int getClassId(int id) {
        return heap.getClassId(id);
      }

      @Override
      public void addRef(int id, int fieldIndex, int ref) {
        heap.addRef(id, fieldIndex, ref);
      }

      @Override
      public long getHandle() {
        return heap.getHandle();
      }

      @Override
      public int getRef(int id, int fieldIndex) {
        return heap.getRef(id, fieldIndex);
      }

      @Override
      public int getRefCount(int id) {
        return heap.getRefCount(id);
      }
    };
  }
}
