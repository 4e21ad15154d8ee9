/*
 * Shows the retained size of the object behind each tree row as a formatted value. update casts
 * the row value to a Reference, and collectId finds the object index from it. For an edge, the
 * index is either resolved through OutgoingRefsView or taken as the referrer id, depending on
 * useIds.
 */
package com.alvero.ak.dominators;

import com.alvero.ui.FormattedValue;
import com.alvero.util2.Checks;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.alloc.DescribedValue;

import org.jetbrains.annotations.NotNull;

final class IdCollector extends FormattedValue {
  private final HeapSnapshot snapshot;
  private final boolean useIds;
  private final long extraSize;

  IdCollector(final HeapSnapshot snapshot, final long extraSize, final boolean useIds) {
    this.snapshot = snapshot;
    this.extraSize = extraSize;
    this.useIds = useIds;
  }

  protected void collectId(@NotNull Reference ref) {
    int parentId;
    if (ref instanceof RefEdge) {
      parentId = useIds ? OutgoingRefsView.resolveObjectIndex((RefEdge)ref, snapshot) : ((RefEdge)ref).getReferrerId();
    }
    else if (ref instanceof DescribedValue) {
      // A DescribedValue row is only expected when useIds is set; otherwise Checks.fail is called
      // before its code is used as the index.
      if (!useIds) Checks.fail();
      parentId = ((DescribedValue)ref).getCode();
    }
    else {
      // Any other kind of reference leaves the value unset.
      return;
    }
    setValue(snapshot.getRetainedSize(parentId));
    // The bar base is set only when extraSize is positive; zero or a negative value leaves it
    // untouched.
    if (extraSize > 0) setBarBase(extraSize);
  }

  @Override
  protected void update(@NotNull Object value) {
    collectId((Reference)value);
  }
}
