/*
 * Adapts build events to a list model whose element source is picked once from the view mode:
 * TIMELINE reads through a FilteredChildProvider and PLAIN_LIST through an EventNodeProvider, both
 * with a filter that accepts every event. The base model asks for top-level rows through
 * newElementArray and for children through getChildren, and both calls are forwarded to that
 * source.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.eventdata.BuildInfo;

import java.util.HashSet;

@SuppressWarnings("ClassWithoutNoArgConstructor")
public final class EventRows extends AbstractListModel<Event> {

  public enum ViewMode {
    /**
     * toString returns the label, so this text is what shows wherever a mode is rendered as a
     * string.
     */
    TIMELINE("Timeline"),
    PLAIN_LIST("List of all events (with back traces)");

    private final @NotNull String label;

    ViewMode(final @NotNull String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
    }

  final @NotNull ElementSource<Event> delegate;

  public EventRows(final @NotNull ViewMode mode, final @NotNull BuildInfo store) {
    super(Event.NO_EVENTS);
    switch (mode) {
      case TIMELINE: {
        delegate = new FilteredChildProvider(store, EventFilter.ACCEPT_ALL);
        break;
      }
      case PLAIN_LIST: {
        delegate = new EventNodeProvider(store, EventFilter.ACCEPT_ALL);
        break;
      }
      default: {
        // delegate is final, so every branch that does not throw must assign it.
        throw new UnexpectedValueException(mode);
      }
    }
  }

  protected @NotNull Event[] getEvents() {
    return delegate.getItems();
  }

  protected @NotNull Event[] childrenOf(final @NotNull Event e) {
    return delegate.itemsFor(e);
  }

  @Override
  protected @NotNull Object[] getChildren(final @NotNull Object parent) {
    // The parent must be an Event, or the cast throws ClassCastException.
    return childrenOf((Event) parent);
  }

  @Override
  protected @NotNull Object[] newElementArray() {
    return getEvents();
  }

  @Override
  public void addEvent(final @NotNull HashSet<Object> children, final @NotNull Object child) {
    addEvent(children, (Event) child);
  }

  public void addEvent(final @NotNull HashSet<Object> children, final @NotNull Event child) {
    // Adds the child to the given set through TrendChainCollector.
    TrendChainCollector.collectTrendChain(children, child);
  }
  }
