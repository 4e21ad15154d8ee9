/*
 * Walks a list of events and yields only those that are instances of a given class, serving as
 * both Iterable and Iterator. iterator() returns the object itself, so one instance supports a
 * single pass. hasNext scans ahead and parks index on the next match. nextEvent records that
 * position in lastReturned, which is how a repeated hasNext call knows the match is still pending
 * and skips rescanning.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <code>for (e:myEvents) e.doSomething(...)</code>
 */
public final class EventIterator<EventType extends Event> implements Iterable<EventType>, Iterator {
  @NotNull
  private final List<? extends Event> events;
  @NotNull
  private final Class<EventType> eventClass;
  private int lastReturned;
  private int index;

  public EventIterator(@NotNull List<? extends Event> events, @NotNull Class<EventType> eventClass) {
    lastReturned = -1;
    index = -1;
    this.events = events;
    this.eventClass = eventClass;
  }

  public EventIterator(@NotNull BuildInfo session, @NotNull Class<EventType> eventClass) {
    this(session.getEvents(), eventClass);
  }

  @NotNull
  @Override
  public final Iterator<EventType> iterator() {
    return this;
  }

  public EventType nextEvent() {
    if (hasNext()) {
      lastReturned = index;
    } else {
      throw new NoSuchElementException();
    }
    return (EventType) events.get(index);
  }

  @Override
  public final boolean hasNext() {
    int i = index;
    List<? extends Event> es = events;
    int n = es.size();
    if (i >= n) return false;
    if (lastReturned < i) return true; // next item was requested twice
    Class<EventType> clazz = eventClass;
    for (i++; i < n; i++) {
      Event e = es.get(i);
      if (clazz.isInstance(e)) {
        index = i;
        return true;
      }
    }
    // Parking index at Integer.MAX_VALUE makes every later hasNext return false from the size
    // check without rescanning.
    index = Integer.MAX_VALUE;
    return false;
  }

  @Override
  public Object next() {
    return nextEvent();
  }
}
