package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

import java.util.HashMap;

/**
 * Finds listener lists that grew: object arrays (the storage of ArrayList, CopyOnWriteArrayList,
 * EventListenerList and the like) holding many listeners of one class, as when a listener is added
 * again and again and never removed.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class LeakedListenersInspection extends ClassMatchInspection {
  private static final String NAME = "Leaked listeners";

  /** An array holding at least this many listeners of one class is reported. */
  private static final int MIN_SAME_LISTENERS = 10;

  public LeakedListenersInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "leaked-listeners", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find listener lists holding " + MIN_SAME_LISTENERS + " or more listeners of the same class.\n" +
      "Problem: a listener that is added again and again but never removed makes its list grow, and keeps its owner and everything it refers to in memory.\n" +
      "Possible solution: examine the paths to the lists found and remove listeners that are no longer needed.";
  }

  private boolean isListener(@NotNull Heap heap, int classId) {
    // Either test alone makes the class a listener: a name ending in "Listener", or being of kind
    // EventListener.
    return heap.classAt(classId).getDescriptor().endsWith("Listener") || isKind(heap, classId, "java.util.EventListener");
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    if (!heap.isObjectArray(object)) {
      return false;
    }
    int length = heap.getArrayLength(object);
    // An array shorter than MIN_SAME_LISTENERS cannot reach the threshold, so it is rejected
    // before any counting.
    if (length < MIN_SAME_LISTENERS) {
      return false;
    }
    // A fresh map for each array, so counts never carry over between objects.
    HashMap<Integer, Integer> counts = new HashMap<>();
    for (int i = 0; i < length; i++) {
      int element = heap.getArrayElement(object, i);
      // Null slots and nested arrays are skipped because they have no listener class to count.
      if (element == 0 || heap.isArray(element)) {
        continue;
      }
      int classId = heap.getClassId(element);
      // Counts are kept per class. Ten listeners of one class match, but five each of two classes
      // do not. The loop stops as soon as one class reaches the threshold.
      if (isListener(heap, classId) && counts.merge(classId, 1, Integer::sum) >= MIN_SAME_LISTENERS) {
        return true;
      }
    }
    return false;
  }
}
