/*
 * Holds three static Signal instances, for build, repository and event changes, so all code naming
 * these fields shares the same instance of each.
 */
package com.alvero.youmonitor.p.registry;

import com.alvero.ui.events.Signal;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.model.Repository;
import com.alvero.youmonitor.ui.Event;

public final class EventRegistry {

    public static final @NotNull Signal<Build> buildChanges = new Signal<>();
    public static final @NotNull Signal<Repository> repositoryChanges = new Signal<>();
    public static final @NotNull Signal<Event> reportChanges = new Signal<>();
}
