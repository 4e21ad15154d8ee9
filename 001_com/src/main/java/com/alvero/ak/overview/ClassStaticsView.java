/*
 * Supplies the "Class Statics" view. It turns a selection of objects into the set of their classes
 * and shows that set of class objects through OutgoingRefsView. The selected ids are first copied
 * into a temporary mark set, then walked to mark each object's class id in a second set that the
 * view receives.
 */
package com.alvero.ak.overview;

import com.alvero.ui.ObjectIdSet;
import com.alvero.snapshot.marks.MarkSet;
import com.alvero.snapshot.memory.MemorySnapshot;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassStaticsView extends ViewProvider {
  @NotNull
  private final com.alvero.app.HeapContext heap;
  @NotNull
  private final MemorySnapshot snapshot;

  private ClassStaticsView(@NotNull com.alvero.app.HeapContext heap, @NotNull MemorySnapshot snapshot) {
    super("Class Statics");
    this.heap = heap;
    this.snapshot = snapshot;
  }

  @Nullable
  public static ClassStaticsView create(@NotNull com.alvero.app.HeapContext heap, @NotNull MemorySnapshot snapshot) {
    return new ClassStaticsView(heap, snapshot);
  }

  @Override
  public boolean isApplicable(@NotNull com.alvero.ui.selection.Selection sel) {
    return sel.has(com.alvero.ui.selection.SelectionKeys.OBJECTS);
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull com.alvero.ui.selection.Selection sel) {
    ObjectIdSet set = sel.require(com.alvero.ui.selection.SelectionKeys.OBJECTS);
    // The copy of the selected ids is needed only while the classes are collected, so
    // try-with-resources closes it when the method returns. classMarks is created outside the
    // resource list and passed on to the view.
    try (MarkSet marks = snapshot.newMarkSet()) {
      set.copyTo(marks);
      MarkSet classMarks = snapshot.newMarkSet();

      // mark the class of every selected object
      com.alvero.snapshot.marks.MarkIterator it = marks.iterator();
      // Objects of the same class map to the same class id. For example, three selected objects of
      // two classes leave two marks in classMarks.
      while (it.next()) {
        classMarks.mark(snapshot.getClassId(it.current()));
      }

      com.alvero.ak.dominators.OutgoingRefsView ors = new com.alvero.ak.dominators.OutgoingRefsView(heap, snapshot, classMarks);
      return ors.getComponent();
    }
  }

  @Override
  @NotNull
  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  @NotNull
  public String getDescription() {
    return "Static fields of class selected in the upper table";
  }
}
