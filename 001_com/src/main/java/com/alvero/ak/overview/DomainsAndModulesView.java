package com.alvero.ak.overview;

import com.alvero.ui.heap.grouping.ModulesPanel;
import com.alvero.ui.ObjectIdSet;
import com.alvero.snapshot.marks.MarkSet;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Detail view grouping the classes of selected objects by domain and module.
 */
public final class DomainsAndModulesView extends ViewProvider {
  @NotNull
  private final com.alvero.app.HeapContext heap;
  @NotNull
  private final com.alvero.snapshot.SnapshotModel model;

  public DomainsAndModulesView(@NotNull com.alvero.app.HeapContext heap, @NotNull com.alvero.snapshot.SnapshotModel model) {
    super("Domains and Modules");
    this.heap = heap;
    this.model = model;
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    return sel.has(com.alvero.ui.selection.SelectionKeys.OBJECTS);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    ObjectIdSet set = sel.require(com.alvero.ui.selection.SelectionKeys.OBJECTS);
    // A fresh mark set per call keeps each panel independent of later selection changes.
    MarkSet marks = model.requireMemPart().newMarkSet();
    set.copyTo(marks);
    return new ModulesPanel(heap, model, marks);
  }

  @Override
  @NotNull
  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  @NotNull
  public String getDescription() {
    return "Modules of classes of objects selected in the upper table";
  }
}
