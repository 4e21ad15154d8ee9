package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.ae.inspection.heap.FindingsProvider;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

/**
 * Finds arrays equal element by element to another array of the same type: DuplicateFinder's
 * single pass over the arrays of the inspected part (ClassMatchInspection.findDuplicates).
 * Its check follows its name and its group in InspectionPanel2 (beside duplicate strings and duplicate objects).
 */
public final class DuplicateArraysInspection extends ClassMatchInspection {
  private static final String NAME = "Duplicate arrays";

  public DuplicateArraysInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "duplicate-arrays", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find arrays with the same contents.\n" +
      "Problem: memory waste, every copy but one is redundant.\n" +
      "Possible solution: share one array where the contents are not changed.";
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // Both primitive and object arrays match. Deciding which arrays are equal is left to
    // findDuplicates.
    return heap.isArray(object);
  }

  /** Duplicates are groups of two or more equal arrays, found in one pass, whatever their waste. */
  @Override
  protected FindingsProvider createResult(@NotNull MemPartMarker marker) {
    Heap heap = getHeap();
    // A fresh marker holds only the arrays, so findDuplicates never sees non-array objects.
    MemPartMarker arrays = heap.newMarker();
    // Each object of the inspected part is visited once and tested with the same matches used by
    // the scan.
    for (BitIterator it = marker.iterator(); it.advance(); ) {
      int object = it.current();
      if (matches(heap, object)) {
        arrays.mark(object);
      }
    }
    // Only groups of two or more equal arrays come back as findings.
    return findDuplicates(arrays);
  }
}
