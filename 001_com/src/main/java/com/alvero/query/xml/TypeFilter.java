/*
 * Selects GC roots of one root type, or all roots for ALL_GC_ROOTS; filters with the same type are
 * equal and share a hash code.
 */
package com.alvero.query.xml;

import com.alvero.alloc.GcRootType;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RootSignature;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filters GC roots by type.
 */
public class TypeFilter extends Query {

  private final GcRootType type;

  /**
   * @param type {@link GcRootType#ALL_GC_ROOTS} represents all GC roots
   */
  public TypeFilter(@NotNull GcRootType type) {
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.type = type;
  }

  @Override
	public final HeapMarker evaluate(@NotNull HeapSnapshot g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final HeapMarker result = g.newMarkSet();

    if (type.equals(GcRootType.ALL_GC_ROOTS)) {
      // ALL_GC_ROOTS takes the snapshot's sorted root id list in one call instead of scanning root
      // signatures.
      result.markAll(g.getSortedRootIds());
    }
    else {
      for (RootSignature root : g.getGcRoots()) {
        // Types are compared by identity; a root whose type differs is skipped, and each match
        // marks its rootIndex.
        if (root.rootType == type) {
                  result.mark(root.rootIndex);
        }
      }
    }
    return result;
  }

  @Override
  @NotNull
  public String getName() {
    // The name comes from the type, so separately constructed filters with the same type report
    // the same name.
    final String result = type.getName();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public final int hashCode() {
    return type.hashCode();
  }

  @Override
  public final boolean equals(@Nullable Object that) {
    return that instanceof TypeFilter && this.type == ((TypeFilter) that).type;
  }
}
