/*
 * Groups heap objects by the class loader of their class, as a RetainedSizePanel whose rows are
 * loader HeapClass objects. A row index is mapped to a loader through the heap, names and paths
 * come from loader names, and retained sizes come from the heap's loader aggregator. Two extra
 * columns count classes per loader from two IntSetMaps, built once on first use by walking all
 * classes of the snapshot. Without instance data the last column is hidden and made unsortable.
 * The context property reports the selected row's HeapClass.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapClass;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.AbstractHeapNodeView;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.export.ExportSection;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.ak.aa.dominator.RetainedSizeCache;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.util2.IntSetMap;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ClassLoaderView extends RetainedSizePanel {

  /**
   * Both maps stay null until buildClassMaps runs; a non-null loadedCounts is the sign that both
   * are built.
   */
  private IntSetMap loadedCounts;
  private IntSetMap emptyCounts;

  public ClassLoaderView(final @NotNull AppComponent2 appComponent2,
                         final @NotNull Database snapshotContext, final @NotNull HeapMarker filter) {
    super(appComponent2, "Class Loader", snapshotContext, filter, "class-loader",
          new ExportSection("Class loaders"));
    // hide the last column and make it unsortable
    if (!snapshot.hasInstanceData()) {
      // The last column is index columnCount - 1, e.g. with 7 columns it is index 6.
      final int columnCount = table.getColumns().getColumnCount();
      table.getColumnByModel(columnCount - 1).sortable = false;
      table.setColumnVisible(columnCount - 1, false);
    }
    ComponentContextFactory.put(this, PropertyKeys.snapshotInfo, () -> {
      // The selected item is cast to ObjectSample and its conn to HeapClass; with no selection the
      // property is null.
      final ObjectSample selectedItem = (ObjectSample)getBinding().getSelectedItem();
      return selectedItem != null ? (HeapClass)selectedItem.conn : null;
    });
  }

  // lazily fills both per-loader maps on first use
  private void buildClassMaps() {
    // The maps are built once per view and reused by every later count.
    if (loadedCounts != null) return;
    loadedCounts = new IntSetMap();
    emptyCounts = new IntSetMap();
    final BitMarkerIterator clsIt = snapshot.classIterator();
    while (clsIt.next()) {
      final int classIdx = clsIt.current();
      // Both maps are keyed by the class's loader index. A marked class adds its class index to
      // emptyCounts, and any other class adds its class object id to loadedCounts.
      if (heap.isClassMarked(classIdx)) {
        emptyCounts.add(heap.getLoaderIndex(classIdx), classIdx);
      } else {
        loadedCounts.add(heap.getLoaderIndex(classIdx), heap.getClassObjectId(classIdx));
      }
    }
  }

  @Override
  public RetainedSizeCache<HeapClass> createAggregator(final HeapMarker filter) {
    return heap.createLoaderAggregator(filter);
  }

  public @NotNull HeapClass getLoader(final int classIdx) {
    // The index is taken as a class index, and the loader of that class becomes the row object.
    return heap.getLoaderClass(heap.getLoaderIndex(classIdx));
  }

  public @NotNull String getNameLabel(final HeapClass loader) {
    return "Loaded in '" + loader.getLoaderClassName() + "'";
  }

  public @NotNull String getPathLabel(final HeapClass loader) {
    return "Loaded in '" + loader.getLoaderName() + "'";
  }

  @Override
  public void configureTable(@NotNull final TreeTableColumns table) {
    // Each comparator computes the same count as its cell, so sorting agrees with the displayed
    // numbers.
    table.addColumn(new Column<>("Classes", Comparator.comparingInt(this::getClassCount),
                                 new AbstractHeapNodeView<ObjectSample>() {
                                   @Override
                                   protected void update(@NotNull final ObjectSample object) {
                                     setValue(getClassCount(object));
                                   }
                                 }, "Number of classes loaded by this loader"));
    table.addColumn(new Column<>("Classes w/o Instances", Comparator.comparingInt(this::getUnusedClassCount),
                                 new AbstractHeapNodeView<ObjectSample>() {
                                   @Override
                                   protected void update(@NotNull final ObjectSample object) {
                                     setValue(getUnusedClassCount(object));
                                   }
                                 }, "Number of classes loaded by this loader which have no instances"));
  }

  private int getClassCount(final ObjectSample object) {
    buildClassMaps();
    final int id = ((HeapClass)object.conn).getClassId();
    // With instance data the count comes from emptyCounts, otherwise from loadedCounts, both
    // looked up by the loader's class id.
    return snapshot.hasInstanceData() ? emptyCounts.sizeAt(id) : loadedCounts.sizeAt(id);
  }

  private int getUnusedClassCount(final ObjectSample object) {
    buildClassMaps();
    final int id = ((HeapClass)object.conn).getClassId();
    // The result is the difference of the two set sizes, e.g. 12 entries in emptyCounts and 5 in
    // loadedCounts give 7.
    return emptyCounts.sizeAt(id) - loadedCounts.sizeAt(id);
  }

  @Override protected List<? extends ActionInfo> getContextActions() {
    return List.of(new ActionInfo(ActionKind.JavaTopics.CLASS_LOADER,
                                  "Group objects by class loader"));
  }

  public ClassRef getReference(final HeapClass loader) {
    return loader.getLoaderRef();
  }

  @Override public @NotNull String getDescription(final Retainable descriptor) {
    return getPathLabel((HeapClass)descriptor);
  }

  @Override public @NotNull String getName(final Retainable descriptor) {
    return getNameLabel((HeapClass)descriptor);
  }

  @Override public ClassRef findDetails(final Retainable descriptor) {
    return getReference((HeapClass)descriptor);
  }

  /**
   * The row index is passed to getLoader as a class index.
   */
  @Override public @NotNull Retainable objectAt(final int index) {
    return getLoader(index);
  }
}
