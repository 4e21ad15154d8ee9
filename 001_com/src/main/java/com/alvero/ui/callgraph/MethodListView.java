package com.alvero.ui.callgraph;

import com.alvero.actions.MenuFactory;
import com.alvero.ae.methodlist.MethodListPanel2;
import com.alvero.ae.treetable.Palette;
import com.alvero.allocation.PrimaryPassGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.CostCategory;

import io.reactivex.rxjava3.core.Observable;

/**
 * The allocation tab's method list: the methods that allocated the objects, with the count and
 * size they allocated, in total and themselves (the allocation passes of a PrimaryPassGroup, as
 * the callee list of allocations uses). Built as create(..).withFilter(objects).withSource(states).
 */
public final class MethodListView {
  @NotNull
  private final ServiceComponent services;
  @NotNull
  private final Database database;
  @Nullable2
  private MemPartMarker objects;

  private MethodListView(@NotNull ServiceComponent services, @NotNull Database database) {
    this.services = services;
    this.database = database;
  }

  @NotNull
  public static MethodListView create(@NotNull ServiceComponent services, @NotNull Database database) {
    return new MethodListView(services, database);
  }

  /** Only allocations of these objects count; null counts every recorded allocation. */
  @NotNull
  public MethodListView withFilter(@Nullable2 MemPartMarker objects) {
    // Read only when withSource builds the panel, so call this first; a later call leaves an
    // already built panel unchanged.
    this.objects = objects;
    return this;
  }

  /** The list, recomputed for each profiling state the source emits. */
  @NotNull
  public MethodListPanel2 withSource(@NotNull Observable<ProfilingSession> states) {
    // One group per withSource call, shared by every state that the source emits through
    // group::apply.
    PrimaryPassGroup group = new PrimaryPassGroup(database, objects, null, false);
    // The reverse passes, the marked set and the per-state mapping all come from this one group,
    // so they always agree on the filter.
    return new MethodListPanel2(services, database, CostCategory.ALLOCATIONS, group.getReversePasses(), null, group.markedSet,
        "alloc-method-list", new Palette("Method list (allocations)"), MenuFactory.buildMenuForSnapshot(services, database),
        MethodListPanel2.TITLE, "There are no methods, matching the specified pattern, where objects were created", false,
        states.map(group::apply));
  }
}
