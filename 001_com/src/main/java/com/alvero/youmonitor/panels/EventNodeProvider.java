/*
 * Supplies tree items from a BuildInfo: the roots are the events the EventFilter accepts, kept in
 * getEvents order, and the only possible child of an event is the target of its linkedEvent.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.eventdata.BuildInfo;

import java.util.ArrayList;
import java.util.List;

public final class EventNodeProvider extends ElementSource {
    private final @NotNull BuildInfo events;
    private final @NotNull EventFilter filter;

    public EventNodeProvider(final @NotNull BuildInfo events, final @NotNull EventFilter filter) {
        this.events = events;
        this.filter = filter;
    }

    public Event[] getFilteredEvents() {
        final List<Event> result = new ArrayList<Event>();
        for (final Event event : events.getEvents()) {
            if (filter.acceptEvent(event)) {
                result.add(event);
            }
        }
        return result.toArray(Event.NO_EVENTS);
    }

    public Event[] getLinkedEvents(final @NotNull Event parent) {
        final Event event = parent.linkedEvent;
        // An event without linkedEvent is a leaf; otherwise the result holds exactly one element.
        return event == null ? Event.NO_EVENTS : new Event[] { event.getTarget() };
    }

    @Override
    public Node2[] itemsFor(final @NotNull Node2 parent) {
        // The parent must be an Event; any other Node2 fails the cast with ClassCastException.
        return getLinkedEvents((Event) parent);
    }

    @Override
    public Node2[] getItems() {
        return getFilteredEvents();
    }
}
