package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

import com.alvero.allocation.ClassMetadata;

import java.util.HashSet;

/**
 * Finds objects referred to directly from static fields of loaded classes.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class StaticReferencesInspection extends ClassMatchInspection {
  private static final String NAME = "Objects in static fields";

  /** The objects that static fields refer to, collected when a scan starts. */
  private final HashSet<Integer> staticTargets = new HashSet<>();

  public StaticReferencesInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "static-references", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find objects held in static fields.\n" +
      "Problem: objects reachable from static fields live as long as their class loader, a frequent cause of leaks.\n" +
      "Possible solution: examine which static fields hold large structures and clear them when they are no longer needed.";
  }

  @Override
  protected void startScan(@NotNull Heap heap) {
    // Rebuilt on every scan so that targets from an earlier scan do not linger.
    staticTargets.clear();
    for (int classId : heap.getClassIds()) {
      ClassMetadata meta = heap.classAt(classId);
      // The class object's slots 1-4 are loader, signers, protection domain and class value map;
      // the static fields follow from slot 5 on (ClassMetadata.getNameForSlot).
      for (int i = 0, count = meta.getStaticFieldCount(); i < count; i++) {
        // Static field i sits at slot 5 + i: the first at slot 5, the third at slot 7.
        int target = heap.getReference(classId, 5 + i);
        if (target != 0) {
          staticTargets.add(target);
        }
      }
    }
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // Only direct targets match. Objects reached through them are not reported.
    return staticTargets.contains(object);
  }
}
