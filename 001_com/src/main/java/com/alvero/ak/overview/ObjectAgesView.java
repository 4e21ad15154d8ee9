/*
 * Supplies the "Object Ages" view. It builds an ObjectAgesPanel whose arguments narrow it to a
 * time range, to all objects, or to one class name. isApplicable accepts exactly these three
 * selection kinds, and createComponent checks them in the same order.
 */
package com.alvero.ak.overview;

import com.alvero.ui.heap.grouping.ObjectAgesPanel;
import com.alvero.ui.RangeSelection;
import com.alvero.snapshot.memory.MemorySnapshot;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ObjectAgesView extends ViewProvider {
  @NotNull
  private final com.alvero.app.HeapContext heap;
  @NotNull
  private final MemorySnapshot snapshot;

  public ObjectAgesView(@NotNull com.alvero.app.HeapContext heap, @NotNull MemorySnapshot snapshot) {
    super("Object Ages");
    this.heap = heap;
    this.snapshot = snapshot;
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    return RangeSelection.isPresent(sel) || sel.has(com.alvero.ui.selection.SelectionKeys.ALL_OBJECTS) || sel.has(com.alvero.ui.selection.SelectionKeys.CLASS_NAME);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    // A range takes precedence over the other keys, then the all-objects flag. For example, a
    // selection with both a range and a class name yields a range-limited panel with a null class
    // name.
    if (RangeSelection.isPresent(sel)) {
      RangeSelection info = new RangeSelection(sel, snapshot.getSnapshotInfo());
      return new ObjectAgesPanel(heap, snapshot, null, info.getFrom(), info.getTo());
    } else if (sel.has(com.alvero.ui.selection.SelectionKeys.ALL_OBJECTS)) {
      return new ObjectAgesPanel(heap, snapshot, null, null, null);
    } else {
      // This branch runs only when isApplicable held because of the class-name key, so name comes
      // from the selection and both range arguments stay null.
      com.alvero.util.ClassName name = sel.get(com.alvero.ui.selection.SelectionKeys.CLASS_NAME);
      return new ObjectAgesPanel(heap, snapshot, name, null, null);
    }
  }

  @NotNull
  @Override
  public String getEmptyMessage() {
    return "Nothing selected in the upper table";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Ages of objects selected in the upper table";
  }
}
