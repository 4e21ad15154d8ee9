/*
 * Counts objects for an inspection panel, over either the whole given object set or only the part
 * of it whose classes the current filter lets through. runInspection picks the set and hands it to
 * the subclass's countObjects. The filtered subset is rebuilt from the snapshot context on each
 * call rather than cached.
 */
package com.alvero.ak.httpsession;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.FilteredRowCache;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;

import org.jetbrains.annotations.NotNull;

abstract class AbstractHeapInspection extends InspectionPanel {

  public static final String HPROF_UNAVAILABLE_MESSAGE = "This inspection is not available for HPROF snapshots. Find detail in the Help.";
  public static final String PORTABLE_DUMP_UNAVAILABLE_MESSAGE = "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
  /**
   * The object set this inspection covers; it is stored as given and never changed here.
   */
  @NotNull
  protected final HeapMarker scope;

  protected AbstractHeapInspection(@NotNull AppComponent2 component, @NotNull String title, @NotNull Database graphDatabase,
                                   @NotNull HeapMarker scope, @NotNull String id, @NotNull InspectionPanel2 panel) {
    super(component, title, graphDatabase, id, panel);
    this.scope = scope;
  }

  @Override
  protected int runInspection(boolean ignoreFiltered) {
    // When ignoreFiltered is true, objects of filtered classes are dropped first; otherwise the
    // full scope is counted as is.
    HeapMarker inspectedObjects = ignoreFiltered ? findUnfilteredObjects() : scope;
    return countObjects(inspectedObjects);
  }

  protected abstract int countObjects(@NotNull HeapMarker set);

  @NotNull
  private HeapMarker findUnfilteredObjects() {
    final HeapSnapshot heap = context.requireMemPart();
    // A fresh mark set is used, so scope itself is never modified, and an empty scope yields an
    // empty set.
    final HeapMarker includedObjects = heap.newMarkSet();
    FilteredRowCache filter = context.getState().getFilter();
    BitMarkerIterator it = scope.iterate();
    while (it.next()) {
      int id = it.current();
      boolean filtered = filter.isFiltered(heap.getClassInfoOf(id).getClassName());
      if (!filtered) includedObjects.mark(id);
    }
    return includedObjects;
  }

  @NotNull
  final HeapSnapshot getMemPart() {
    return context.requireMemPart();
  }
}
