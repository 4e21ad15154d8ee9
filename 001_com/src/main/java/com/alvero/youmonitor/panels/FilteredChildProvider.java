/*
 * Provides the rows of an event tree filtered by an EventFilter. The top-level items are the
 * matching events from a walk over the build session. Each item's children are its full,
 * unfiltered child list.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.EventTreeWalker;

import java.util.ArrayList;

public final class FilteredChildProvider extends ElementSource {
  @NotNull private final BuildInfo session;
  @NotNull private final EventFilter filter;

  public FilteredChildProvider(@NotNull BuildInfo session, @NotNull EventFilter filter) {
    this.session = session;
    this.filter = filter;
  }

  public final Event[] getFilteredRoots() {
    final ArrayList<Event> matches = new ArrayList<Event>();
    new EventTreeWalker() {
      @Override
      @NotNull
      protected WalkAction visit(@NotNull Event event) {
        // An accepted event answers NEXT_SIBLING, while a rejected one answers CONTINUE. As a
        // result, matches are gathered in walk order, and the walk does not go on into an accepted
        // event's own subtree.
        if (filter.acceptEvent(event)) {
          matches.add(event);
          return WalkAction.NEXT_SIBLING;
        }
        return WalkAction.CONTINUE;
      }
    }.walk(session);
    return matches.toArray(Event.NO_EVENTS);
  }

  public final Event[] childrenOf(@NotNull Event build) {
    ArrayList<? extends Event> children = build.getChildren2();
    // An empty child list returns the shared NO_EVENTS array instead of allocating a new one.
    return children.isEmpty() ? Event.NO_EVENTS : children.toArray(Event.NO_EVENTS);
  }

  @Override
  public Node2[] itemsFor(@NotNull Node2 node) {
    // The cast means any node passed here must be an Event.
    return childrenOf((Event) node);
  }

  @Override
  public Node2[] getItems() {
    return getFilteredRoots();
  }
}
