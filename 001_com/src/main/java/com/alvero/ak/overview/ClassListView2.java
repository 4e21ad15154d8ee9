/*
 * Supplies the "Classes" view for the lower pane. It accepts a selection that holds an age bucket,
 * a time range or the all-objects flag, and builds a ClassListPanel narrowed to match.
 * isApplicable and createComponent test the same three keys, so createComponent is meant to run
 * only after isApplicable returned true.
 */
package com.alvero.ak.overview;

import com.alvero.ui.RangeSelection;
import com.alvero.ui.heap.grouping.ClassListPanel;
import com.alvero.snapshot.memory.MemorySnapshot;
import com.alvero.snapshot.memory.AgeBucket;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ClassListView2 extends ViewProvider {
  @NotNull
  private final com.alvero.app.HeapContext heap;
  @NotNull
  private final MemorySnapshot snapshot;

  public ClassListView2(@NotNull com.alvero.app.HeapContext heap, @NotNull MemorySnapshot snapshot) {
    super("Classes");
    this.heap = heap;
    this.snapshot = snapshot;
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    return sel.has(com.alvero.ui.selection.SelectionKeys.AGE_BUCKET) || RangeSelection.isPresent(sel) || sel.has(com.alvero.ui.selection.SelectionKeys.ALL_OBJECTS);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    com.alvero.snapshot.SnapshotModel model = sel.require(com.alvero.ui.selection.SelectionKeys.CONTEXT).getModel();
    // The order of these checks matters. A selection carrying both a range and an age bucket gets
    // the range panel, and the all-objects flag also takes precedence over a bucket. The bucket is
    // read only when neither is present.
    if (RangeSelection.isPresent(sel)) {
      RangeSelection info = new RangeSelection(sel, snapshot.getSnapshotInfo());
      return new ClassListPanel(heap, model, info.getFrom(), info.getTo(), null);
    } else if (sel.has(com.alvero.ui.selection.SelectionKeys.ALL_OBJECTS)) {
      return new ClassListPanel(heap, model, null, null, null);
    } else {
      AgeBucket bucket = sel.get(com.alvero.ui.selection.SelectionKeys.AGE_BUCKET);
      if (bucket != null)
        return new ClassListPanel(heap, model, null, null, bucket);
      // This is reached only when none of the three keys matched, a case that isApplicable rules
      // out.
      throw new RuntimeException();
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
    return "Class list for objects selected in the upper table";
  }
}
