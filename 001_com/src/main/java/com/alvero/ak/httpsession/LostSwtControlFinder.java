/*
 * Builds result groups of SWT Control objects in the scope that no Display's control table
 * references, leaving out Shell instances. First it marks every widget held in the control or
 * widget table array of each Display found in the heap. It then walks the scope with progress
 * reporting and buckets the remaining Control objects by class id. Finally it turns each bucket
 * into one group. Portable Heap Dumps yield no groups.
 */
package com.alvero.ak.httpsession;

import com.alvero.ui.ProgressModel;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntObjectProcedure;
import com.alvero.query.xml.RegexAttributeFilter;
import com.alvero.ui.IconSet;
import com.alvero.support.CollectionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Finds {@code org.eclipse.swt.widgets.Control} instances (except shells) that are not referenced from the control table
 * of any {@code org.eclipse.swt.widgets.Display} instance, grouped by class.
 */

final class LostSwtControlFinder implements ResultProvider {

  /**
   * Fixed at construction; getResults returns this same array each time.
   */
  private final BaseInspection.ResultGroup[] sources;

  public LostSwtControlFinder(@NotNull final HeapMarker scope, @NotNull final IconSet iconSet) {
    final HeapSnapshot heap = scope.getMemPart();
    if (heap.getSnapshotInfo().isPhd()) {
      sources = BaseInspection.ResultGroup.EMPTY;
      return;
    }

    final IntMap<IntBuffer> controlsByType = new IntMap<>();

    try (HeapMarker displayChildren = heap.newMarkSet()) {
      BitMarkerIterator it = new RegexAttributeFilter("org.eclipse.swt.widgets.Display", true).evaluate(heap).iterate();
      while (it.next()) {
        int id = it.current();
        int fieldIndex = heap.getClassInfoOf(id).indexOfAnyField("controlTable", "widgetTable");
        // Displays with neither table field, a null table or a non-array value are skipped rather
        // than failing the scan.
        if (fieldIndex < 0) continue;
        int array = heap.getRef(id, fieldIndex + 1);
        if (array == 0) continue;
        if (!heap.isArray(array)) continue;
        int refCount = heap.getRefCount(array);
        // the table is scanned from index 1
        for (int i = 1; i < refCount; i++) {
          int widget = heap.getRef(array, i);
          if (widget != 0) displayChildren.mark(widget);
        }
      }

      HeapMarker controls = new RegexAttributeFilter("org.eclipse.swt.widgets.Control", true).evaluate(heap);
      ProgressModel progress = ProgressModel.getCurrent();
      progress.pushRange(20, 99);
      try {
        ProgressModel.ProgressCounter counter = progress.createCounter(scope);
        while (counter.advance()) {
          int id = counter.getCount();
          // Objects in scope are kept only if they are Controls, absent from every Display table
          // and not exactly of class Shell; subclasses of Shell are still counted.
          if (!controls.isMarked(id)) continue;
          if (displayChildren.isMarked(id)) continue;
          if (heap.getClassInfoOf(id).getClassName().equals("org.eclipse.swt.widgets.Shell")) continue;
          CollectionUtils.getOrCreateEntryAtDefault(controlsByType, heap.getClassId(id)).add(id);
        }
      }
      finally {
        // Popped in finally so the progress range pushed above is restored even if the scan
        // throws.
        progress.popRange();
      }
    }

    sources = new BaseInspection.ResultGroup[controlsByType.size()];
    controlsByType.forEachEntry(new IntObjectProcedure() {
      // This is the write index into sources; the map size fixes the array length, so each entry
      // fills exactly one slot.
      int i;

      public boolean visit(int key, IntBuffer value) {
        int[] controlChain = value.toArray();
        sources[i++] = new LostSwtControlsInspection.LostControlGroup(
                heap.getClassInfo(key).getClassRef().resolve(),
                controlChain, controlChain.length, iconSet);
        return true;
      }

      @Override
      public boolean execute(int key, Object value) {
        return visit(key, (IntBuffer) value);
      }
    });
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return sources;
  }
}
