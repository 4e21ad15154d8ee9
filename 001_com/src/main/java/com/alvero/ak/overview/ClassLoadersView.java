/*
 * Supplies the "Class Loaders" view whenever the selection holds a set of object ids.
 * createComponent copies those ids into a new mark set from the model's memory part. It then hands
 * the marks, with the heap context and model, to ClassLoadersPanel, which does the grouping.
 */
package com.alvero.ak.overview;

import com.alvero.ui.ObjectIdSet;
import com.alvero.snapshot.marks.MarkSet;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassLoadersView extends ViewProvider {
  @NotNull
  private final com.alvero.app.HeapContext heap;
  @NotNull
  private final com.alvero.snapshot.SnapshotModel model;

  public ClassLoadersView(@NotNull com.alvero.app.HeapContext heap, @NotNull com.alvero.snapshot.SnapshotModel model) {
    super("Class Loaders");
    this.heap = heap;
    this.model = model;
  }

  @Nullable
  public static ClassLoadersView create(@NotNull com.alvero.app.HeapContext heap, @NotNull com.alvero.snapshot.SnapshotModel model) {
    return new ClassLoadersView(heap, model);
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    return sel.has(com.alvero.ui.selection.SelectionKeys.OBJECTS);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    ObjectIdSet set = sel.require(com.alvero.ui.selection.SelectionKeys.OBJECTS);
    // Every call builds a new mark set and fills it with the selected ids, because the panel takes
    // a MarkSet rather than the ObjectIdSet. The set is handed to the panel and not closed here.
    MarkSet marks = model.requireMemPart().newMarkSet();
    set.copyTo(marks);
    return new com.alvero.ui.heap.grouping.ClassLoadersPanel(heap, model, marks);
  }

  @Override
  @NotNull
  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  @NotNull
  public String getDescription() {
    return "Class loaders of classes of objects selected in the upper table";
  }
}
