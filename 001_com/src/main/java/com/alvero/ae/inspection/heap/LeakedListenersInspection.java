package com.alvero.ae.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

/**
 * Finds listener objects (instances of classes named ...Listener) that are still referenced.
 * GUESS: no twin of this inspection stands; its check is read from its name and its group in
 * InspectionPanel2.
 */
public final class LeakedListenersInspection extends ClassMatchInspection {
  private static final String NAME = "Listeners still registered";

  public LeakedListenersInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "leaked-listeners", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find listener objects that are still referenced, i.e. still registered somewhere.\n" +
      "Problem: a listener that is never removed keeps its owner and everything it refers to in memory.\n" +
      "Possible solution: examine the paths to the listeners and remove those no longer needed.";
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    return !heap.isArray(object) && classNameOf(heap, object).endsWith("Listener") && heap.getReferrerCount(object) > 0;
  }
}
