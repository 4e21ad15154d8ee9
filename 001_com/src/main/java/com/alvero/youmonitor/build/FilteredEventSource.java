/*
 * Presents a Build's event tree as an ItemSet whose items are the topmost events accepted by the
 * filter. The walk stops descending at each accepted event, so a match nested under another match
 * is not listed itself but is reached through findRelated, which returns an event's direct
 * children. For example, if parent A and its child B both pass, getItems yields only A, and
 * findRelated(A) yields B. getItems walks the tree again on every call.
 */
package com.alvero.youmonitor.build;

import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.index.EventTreeWalker;
import com.alvero.youmonitor.index.EventTreeWalker.WalkAction;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class FilteredEventSource extends ItemSet {
  @NotNull
  private final Build events;
  @NotNull
  private final EventFilter filter;

  public FilteredEventSource(@NotNull Build events, @NotNull EventFilter filter) {
    super( );
    this.events = events;
    this.filter = filter;
  }

  public final MeasurableRecord[] filterEvents() {
    final ArrayList<MeasurableRecord> result = new ArrayList<MeasurableRecord>();
    new EventTreeWalker() {
      @NotNull
      @Override
      protected WalkAction visit(@NotNull MeasurableRecord event) {
        // Accepted events are collected without descending into their children
        if (filter.acceptEvent(event)) {
          result.add(event);
          return WalkAction.NEXT_SIBLING;
        }
        else {
          return WalkAction.CONTINUE;
        }
      }
    }.walk(events);
    return result.toArray(MeasurableRecord.EMPTY_ARRAY);
  }

  public final MeasurableRecord[] childrenOf(@NotNull MeasurableRecord event) {
    ArrayList<MeasurableRecord> children = event.getChildren();
    // An event with no children gets the shared empty array instead of a new one.
    return children.isEmpty() ? MeasurableRecord.EMPTY_ARRAY : children.toArray(MeasurableRecord.EMPTY_ARRAY);
  }

  @Override
  public ReferenceStats[] findRelated(@NotNull ReferenceStats object) {
    return childrenOf((MeasurableRecord) object);
  }

  @Override
  public ReferenceStats[] getItems() {
    return filterEvents();
  }
}
