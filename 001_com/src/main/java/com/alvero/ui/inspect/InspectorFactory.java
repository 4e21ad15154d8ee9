package com.alvero.ui.inspect;

import com.alvero.ae.inspect.AllocationSelection;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.ui.Describable;

import java.util.function.Supplier;

/**
 * The objects allocated at the selected call tree row, offered under MenuKeys.INSPECT_MENU by the
 * allocation flame graph: the selection filter of the allocation call tree (AllocationSelection).
 */
public final class InspectorFactory {
  /**
   * Holds only the static factory, so it is never instantiated.
   */
  private InspectorFactory() {
  }

  /**
   * The result may be null, so callers must check it before offering an inspect entry.
   */
  @Nullable2
  public static Describable create(@NotNull Database heapSnapshot, @NotNull MemPartMarker objectSet, @NotNull Supplier<CallEntry> selection) {
    return AllocationSelection.create(heapSnapshot, objectSet, selection);
  }
}
