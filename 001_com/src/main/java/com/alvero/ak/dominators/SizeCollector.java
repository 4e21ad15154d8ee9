/*
 * Shows a shallow byte size for each tree row as a formatted value. update casts the row value to
 * a Reference, and collectSize picks the case by runtime type. Single objects get their shallow
 * size, range nodes get their precomputed total, and primitive values get the byte size of their
 * type signature.
 */
package com.alvero.ak.dominators;

import com.alvero.ui.FormattedValue;
import com.alvero.util2.Checks;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.alloc.DescribedValue;
import com.alvero.ak.arrayview.AbstractTaggedArray;

import org.jetbrains.annotations.NotNull;

final class SizeCollector extends FormattedValue {
  private final HeapSnapshot snapshot;
  private final boolean useIds;

  SizeCollector(HeapSnapshot snapshot, boolean useIds) {
    this.snapshot = snapshot;
    this.useIds = useIds;
  }

  protected void collectSize(@NotNull Reference ref) {
    if (ref instanceof RefEdge) {
      // The object index is chosen the same way as in IdCollector: resolved through
      // OutgoingRefsView when useIds is set, otherwise the referrer id.
      int parentId = useIds ? OutgoingRefsView.resolveObjectIndex((RefEdge)ref, snapshot) : ((RefEdge)ref).getReferrerId();
      setValue(snapshot.getShallowSize(parentId));
    }
    else if (ref instanceof DescribedValue) {
      // Described values are only expected when useIds is set; otherwise Checks.fail is called
      // first.
      if (!useIds) Checks.fail();
      setValue(snapshot.getShallowSize(((DescribedValue)ref).getCode()));
    }
    else if (ref instanceof AbstractTaggedArray) {
      // Only an ObjectRangeNode carries a total. Other tagged arrays give 0, and a zero or
      // negative size leaves the value unset.
      long size = ref instanceof ObjectRangeNode ? ((ObjectRangeNode)ref).getTotalSize() : 0;
      if (size > 0) setValue(size);
    }
    else if (ref instanceof PrimitiveValue) {
      // The size here is that of the primitive type, found from its signature, not of any
      // enclosing object.
      setValue(snapshot.getSizeCalculator().getByteSize(((PrimitiveValue)ref).getSignature()));
    }
  }

  @Override
  protected void update(@NotNull Object value) {
    collectSize((Reference)value);
  }
}
