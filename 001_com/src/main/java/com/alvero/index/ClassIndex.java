package com.alvero.index;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;

/**
 * Per-class instance index of a heap snapshot (Heap.instanceIndex, null when the snapshot has
 * none). markClass selects the instances of one class, by its descriptor, without subclasses.
 */
public final class ClassIndex {

  private ClassIndex() {
  }

  /**
   * Marks the objects of {@code all} whose class has the given descriptor; {@code all} is only
   * read. Instances of subclasses are not marked.
   */
  @NotNull
  public static MemPartMarker markClass(@NotNull MemPartMarker all, @NotNull String classDescriptor) {
    final Heap heap = all.getMemPart();
    // The matching classes are found once, so each object costs one bit lookup.
    try (final MemPartMarker classes = heap.createMarker()) {
      // The classes marker is indexed by class id, not object id; getClassId maps each object of
      // all onto one of these bits.
      for (int classId : heap.getClassIds()) {
        final ClassMetadata metadata = heap.getClassMetadata(classId);
        // Classes without metadata are skipped, so their instances are never marked.
        if (metadata != null && classDescriptor.equals(metadata.getDescriptor())) {
          classes.mark(classId);
        }
      }
      // Unlike the classes marker, this one is not closed here; the caller owns it.
      final MemPartMarker result = heap.createMarker();
      for (BitIterator it = all.iterator(); it.advance();) {
        final int id = it.current();
        if (classes.get(heap.getClassId(id))) {
          result.mark(id);
        }
      }
      return result;
    }
  }
}
