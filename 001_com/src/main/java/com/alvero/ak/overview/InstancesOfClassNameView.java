/*
 * Base class for views over all instances of one class name. createComponent scans each object in
 * the snapshot's scratch set and marks those whose class type name equals the selected ClassName.
 * It then passes the name and the mark set to the subclass's buildView. Subclasses supply only the
 * panel, and the title comes from the constructor's description.
 */
package com.alvero.ak.overview;

import com.alvero.snapshot.marks.MarkSet;
import com.alvero.snapshot.memory.MemorySnapshot;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class InstancesOfClassNameView extends ViewProvider {
  protected final MemorySnapshot snapshot;

  public InstancesOfClassNameView(@NotNull MemorySnapshot snapshot, @NotNull String description) {
    super(description);
    this.snapshot = snapshot;
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    return sel.has(com.alvero.ui.selection.SelectionKeys.CLASS_NAME);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    com.alvero.util.ClassName name = sel.require(com.alvero.ui.selection.SelectionKeys.CLASS_NAME);
    MarkSet instances = snapshot.newMarkSet();
    com.alvero.snapshot.marks.MarkIterator it = snapshot.getScratchSet().iterator();
    // The scan is linear in the size of the scratch set. Objects outside that set are never
    // considered, even when their class matches.
    while (it.next()) {
      int oid = it.current();
      if (snapshot.getClassInfoOf(oid).getType().getName().equals(name)) {
        instances.mark(oid);
      }
    }
    return buildView(name, instances);
  }

  protected abstract JComponent buildView(com.alvero.util.ClassName name, MarkSet marks);

  @NotNull
  @Override
  public String getEmptyMessage() {
    return "Nothing to show for the selection in the upper table";
  }
}
