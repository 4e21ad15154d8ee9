/*
 * Base class for views over the objects in one age bucket. createComponent walks the snapshot's
 * scratch set, marks each object whose age bucket is the selected one, and hands the bucket and
 * marks to the subclass's buildView.
 */
package com.alvero.ak.overview;

import com.alvero.snapshot.marks.MarkSet;
import com.alvero.snapshot.memory.MemorySnapshot;
import com.alvero.snapshot.memory.AgeBucket;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class InstancesOfClassView extends ViewProvider {
  @NotNull
  protected final MemorySnapshot snapshot;

  public InstancesOfClassView(@NotNull MemorySnapshot snapshot, @NotNull String description) {
    super(description);
    this.snapshot = snapshot;
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    // Only the age-bucket key enables this view, so the require call in createComponent finds a
    // value when isApplicable held.
    return sel.has(com.alvero.ui.selection.SelectionKeys.AGE_BUCKET);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    AgeBucket bucket = sel.require(com.alvero.ui.selection.SelectionKeys.AGE_BUCKET);
    MarkSet instances = snapshot.newMarkSet();
    com.alvero.snapshot.marks.MarkIterator it = snapshot.getScratchSet().iterator();
    while (it.next()) {
      int oid = it.current();
      // Objects outside the scratch set are never checked. If nothing matches, an empty mark set
      // is still passed to buildView.
      if (snapshot.getAgeBucket(oid) == bucket) {
        instances.mark(oid);
      }
    }
    return buildView(bucket, instances);
  }

  protected abstract JComponent buildView(AgeBucket bucket, MarkSet marks);

  @Override
  @NotNull
  public String getEmptyMessage() {
    return "Nothing to show for the selection in the upper table";
  }
}
