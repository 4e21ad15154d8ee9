/*
 * Selects heap instances by class. selectInstances creates a fresh marker on the candidates' heap
 * and marks each candidate whose class id equals the target or, with subclasses enabled, is a
 * subtype of it. The subtype test walks the superclass chain and then each id from
 * getConstantIndex recursively. collectSubclasses runs that test on every class id in the heap.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;

public final class InstanceSelector {

  /**
   * Marks all instances of given class (and subclasses if {@code withSubclasses}).
   */
  @NotNull
  public static MemPartMarker selectInstances(@NotNull MemPartMarker instances, boolean withSubclasses, int classId) {
    final MemPartMarker result = instances.getMemPart().createMarker();
    markMatching(instances, result, withSubclasses, classId);
    return result;
  }

  /**
   * Collects all instances of given class (and subclasses if {@code withSubclasses}),
   * identified by {@code classId} to {@code result}. {@code candidates} is the set of all appropriate instances.
   */
  private static void markMatching(@NotNull MemPartMarker candidates, @NotNull MemPartMarker result, boolean withSubclasses, int classId) {
    final Heap heap = candidates.getMemPart();
    if (withSubclasses) {
      // The subtype marker is built once per call and is closed by try-with-resources after the
      // scan; each candidate is then tested by its class id.
      try (final MemPartMarker subtypes = collectSubclasses(heap, classId)) {
        for (BitIterator it = candidates.iterator(); it.advance();) {
          final int id = it.current();
          if (subtypes.get(heap.getClassId(id))) {
            result.mark(id);
          }
        }
      }
    } else {
      for (BitIterator it = candidates.iterator(); it.advance();) {
        final int id = it.current();
        if (heap.getClassId(id) == classId) {
          result.mark(id);
        }
      }
    }
  }

  @NotNull
  public static MemPartMarker collectSubclasses(@NotNull Heap heap, int superclassOrInterfaceId) {
    final MemPartMarker result = heap.createMarker();
    for (int classId : heap.getClassIds()) {
      if (isSubtypeOf(heap, classId, superclassOrInterfaceId)) {
        result.mark(classId);
      }
    }
    return result;
  }

  public static boolean isInstanceOf(@NotNull Heap heap, int objectId, int superclassOrInterfaceId) {
    // Both ids must be nonzero; zero is rejected before any lookup.
    Preconditions2.requireNonZero(objectId);
    Preconditions2.requireNonZero(superclassOrInterfaceId);
    return isSubtypeOf(heap, heap.getClassId(objectId), superclassOrInterfaceId);
  }

  public static boolean isSubtypeOf(Heap heap, int classId, int superclassOrInterfaceId) {
    // Recursion ends on a match or when superId is 0. A class with no super and no constant
    // indexes returns false. Example: for C extends B extends A, isSubtypeOf(C, A) finds C
    // different from A, recurses on B, then on A, and returns true.
    if (classId == superclassOrInterfaceId) return true;
    final ClassMetadata cls = heap.getClassMetadata(classId);
    final int superId = cls.getSuperId();
    if (superId != 0 && isSubtypeOf(heap, superId, superclassOrInterfaceId)) return true;
    for (int i = cls.getConstantCount() - 1; i >= 0; i--) {
      if (isSubtypeOf(heap, cls.getConstantIndex(i), superclassOrInterfaceId)) return true;
    }
    return false;
  }
}
