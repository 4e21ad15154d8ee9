/*
 * Supplies the "Incoming References" view for a single selected object. It reads one object id
 * from the selection and builds IncomingRefsView over a one-element id array, with an export
 * section titled "Incoming references".
 */
package com.alvero.ak.overview;

import com.alvero.export.ExportSection;
import com.alvero.ui.heap.dominators.IncomingRefsView;
import com.alvero.ui.selection.SelectionUtil;
import com.alvero.snapshot.memory.MemorySnapshot;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class IncomingReferencesView extends ViewProvider {
  @NotNull
  private final com.alvero.app.HeapContext heap;
  @NotNull
  private final MemorySnapshot snapshot;

  public IncomingReferencesView(@NotNull com.alvero.app.HeapContext heap, @NotNull MemorySnapshot snapshot) {
    super("Incoming References");
    this.heap = heap;
    this.snapshot = snapshot;
  }

  @NotNull
  @Override
  public String getEmptyMessage() {
    return "Select an object in the upper table";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Incoming references to an object selected in the upper table";
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    // An id of 0 counts as no single object selected, which keeps the view inactive.
    return SelectionUtil.getObjectId(sel) != 0;
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    // The id is read again from sel rather than kept from isApplicable. It is wrapped in an int
    // array because the view's constructor takes an array of ids.
    return new IncomingRefsView(heap, snapshot, new int[]{SelectionUtil.getObjectId(sel)}, new ExportSection("Incoming references"), "").getComponent();
  }
}
