/*
 * Shows a build's events as a tree whose roots and children both come from one item source chosen
 * by the view type. The timeline uses a filtered source and the plain list uses a plain source,
 * each built to accept every event. Collecting the nodes for a user object is handed to
 * ChainCollector.
 */
package com.alvero.youmonitor.build;

import com.alvero.ak.table.ElementTree;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.index.Build;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public final class EventListView extends ElementTree {

  @NotNull
  final ItemSet<MeasurableRecord> eventSource;

  public enum ViewType {
    TIMELINE("Timeline"), PLAIN_LIST("List of all events (with back traces)");

    @NotNull
    private final String label;

    ViewType(@NotNull final String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  /**
   * The tree starts with an empty element array; its rows come from the item source through
   * getRootElements and getDefaultChildren.
   */
  public EventListView(@NotNull final ViewType viewType, @NotNull Build build) {
    super(MeasurableRecord.EMPTY_ARRAY);
    switch(viewType) {
      case TIMELINE:
        eventSource = new FilteredEventSource(build, EventFilter.ACCEPT_ALL);
        break;
      case PLAIN_LIST:
        eventSource = new PlainEventSource(build, EventFilter.ACCEPT_ALL);
        break;
      default:
        throw new UnsupportedOsException(viewType);
    }
  }

  @NotNull
  protected MeasurableRecord[] getRootEvents() {
    final MeasurableRecord[] $ = eventSource.getItems();
    return $;
  }

  @NotNull
  protected MeasurableRecord[] getChildEvents(@NotNull MeasurableRecord event) {
    final MeasurableRecord[] $ = eventSource.findRelated(event);
    return $;
  }

  public void collectEvent(@NotNull HashSet<Object> items, @NotNull MeasurableRecord event) {
    ChainCollector.collectChain(items, event);
  }

  @Override
  public void collectNodes(@NotNull HashSet items, @NotNull Object userObject) {
    // Nodes here come from the item source's MeasurableRecord arrays, so the cast matches the
    // objects this tree creates.
    collectEvent(items, (MeasurableRecord) userObject);
  }

  @NotNull
  @Override
  protected Object[] getDefaultChildren(@NotNull Object event) {
    final MeasurableRecord[] $ = getChildEvents((MeasurableRecord) event);
    return $;
  }

  @NotNull
  @Override
  protected Object[] getRootElements() {
    final MeasurableRecord[] $ = getRootEvents();
    return $;
  }
}
