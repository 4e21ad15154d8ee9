/*
 * Walks a record list lazily and yields only elements that are instances of a given class. It is
 * its own Iterable, so iterator() hands back the same object and a second for-each resumes where
 * the first stopped instead of restarting.
 */
package com.alvero.youmonitor.index;

import com.alvero.youmonitor.MeasurableRecord;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

// Returns only events of given type, using given source list
public final class EventFilterIterator<EventType extends MeasurableRecord>
        implements Iterable<EventType>, Iterator<EventType> {
    @NotNull
    private final List<? extends MeasurableRecord> events;
    @NotNull
    private final Class<EventType> eventType;

    /**
     * Both -1 means nothing scanned yet; once next() copies nextIndex here, the two are equal and
     * hasNext must scan on from nextIndex+1.
     */
    private int previousIndex = -1;
    private int nextIndex = -1;

    public EventFilterIterator(@NotNull Build build, @NotNull Class<EventType> eventType) {
        this(build.getEvents(), eventType);
    }

    public EventFilterIterator(@NotNull List<? extends MeasurableRecord> events, @NotNull Class<EventType> eventType) {
        this.events = events;
        this.eventType = eventType;
    }

    @Override
    @NotNull
    public final Iterator<EventType> iterator() {
        return this;
    }

    @Override
    public final EventType next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        previousIndex = nextIndex;
        // The cast holds because hasNext set nextIndex only at an element that passed isInstance.
        return (EventType) events.get(nextIndex);
    }

    @Override
    public final boolean hasNext() {
        int currentIndex = nextIndex;
        final List<? extends MeasurableRecord> events = this.events;
        final int count = events.size();
        if (currentIndex >= count) {
            return false; // there are no more events
        }
        if (previousIndex < currentIndex) {
            // A match found earlier and not yet returned is reported again without rescanning.
            return true; // hasNext() called several times
        }
        final Class<EventType> eventType = this.eventType;
        for (int i = currentIndex + 1; i < count; i++) {
            MeasurableRecord event = events.get(i);
            if (eventType.isInstance(event)) {// first event of the requested type
                nextIndex = i;
                return true;
            }
        }
        // Parking at MAX_VALUE makes later calls stop at the count check without scanning again.
        nextIndex = Integer.MAX_VALUE;
        return false;
    }
}
