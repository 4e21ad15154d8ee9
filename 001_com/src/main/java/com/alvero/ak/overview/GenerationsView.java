/*
 * Supplies the "Generations" view, which groups the selected objects through GenerationsPanel. The
 * view is switched off for plain HPROF snapshots and Portable Heap Dumps. getEmptyMessage checks
 * the same two snapshot kinds, so the user learns why the view is empty rather than only that
 * nothing is selected. createComponent copies the selected ids into a new mark set taken from the
 * snapshot.
 */
package com.alvero.ak.overview;

import com.alvero.ui.ObjectIdSet;
import com.alvero.ak.aa.grouping.GenerationsPanel;
import com.alvero.snapshot.marks.MarkSet;
import com.alvero.snapshot.memory.MemorySnapshot;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GenerationsView extends ViewProvider {
  @NotNull
  private final com.alvero.app.HeapContext heap;
  @NotNull
  private final MemorySnapshot snapshot;

  private GenerationsView(@NotNull com.alvero.app.HeapContext heap, @NotNull MemorySnapshot snapshot) {
    super("Generations");
    this.heap = heap;
    this.snapshot = snapshot;
  }

  @Nullable
  public static GenerationsView create(@NotNull com.alvero.app.HeapContext heap, @NotNull MemorySnapshot snapshot) {
    return new GenerationsView(heap, snapshot);
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    com.alvero.snapshot.SnapshotInfo info = snapshot.getSnapshotInfo();
    // The snapshot-format checks come first. For an HPROF or PHD snapshot the view stays inactive
    // even when objects are selected.
    return !info.isHprofVanilla() && !info.isPhd() && sel.has(com.alvero.ui.selection.SelectionKeys.OBJECTS);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    ObjectIdSet set = sel.require(com.alvero.ui.selection.SelectionKeys.OBJECTS);
    MarkSet marks = snapshot.newMarkSet();
    set.copyTo(marks);
    return new GenerationsPanel(heap, snapshot, marks);
  }

  @Override
  @NotNull
  public String getEmptyMessage() {
    com.alvero.snapshot.SnapshotInfo info = snapshot.getSnapshotInfo();
    // This follows the order used in isApplicable. The format reason takes precedence, and only a
    // snapshot that carries generation data falls through to the no-selection text.
    if (info.isHprofVanilla())
      return "HPROF snapshots do not contain information about object generations";
    else if (info.isPhd())
      return "Portable Heap Dumps do not contain information about object generations";
    else
      return "No objects are selected in the upper table";
  }

  @Override
  @NotNull
  public String getDescription() {
    return "Generations for objects selected in the upper table";
  }
}
