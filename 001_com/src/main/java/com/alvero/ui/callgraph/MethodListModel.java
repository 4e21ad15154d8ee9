package com.alvero.ui.callgraph;

import com.alvero.ae.callgraph.AllocatorMethods;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.Describable;

import io.reactivex.rxjava3.core.Observable;

/**
 * The allocation tab's list of allocating methods under its method list (AllocatorMethods, fed with
 * the whole state: all objects when the entry has no selection).
 */
public final class MethodListModel extends AllocatorMethods {
  /** A state and the objects to count, null for all. */
  public static final class Entry extends AllocatorMethods.Selection {
    /**
     * Either argument may be null; a null selection counts all objects.
     */
    public Entry(@Nullable2 ProfilingSession state, @Nullable2 Describable selection) {
      super(state, selection);
    }
  }

  public MethodListModel(@NotNull ServiceComponent services) {
    super(services);
  }

  /** Recomputes the list for each entry the source emits (bindSource). */
  public void setSubscription(@NotNull Observable<Entry> entries) {
    // cast only retypes the stream; every Entry is a Selection, so no emitted entry fails the
    // cast.
    bindSource(entries.cast(AllocatorMethods.Selection.class));
  }
}
