/*
 * Menu action that opens a new "Events in Range" tab built from the owner's copied events.
 * Subclasses supply the selected event and the event filter. The respectThreads flag changes only
 * the label and is passed through to createSelection. The action is enabled only while
 * getSelectedEvent returns non-null.
 */
package com.alvero.columns;

import com.alvero.rx.Disposables;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.FocusRestorer;
import com.alvero.ui.TabbedWindow;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.Checks;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.EventFilter;
import com.alvero.graph.EventTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RecordRef;

import io.reactivex.rxjava3.core.Observable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EventsTabAction extends MenuAction {
  @NotNull
  private final AppComponent2 snapshot;
  @NotNull
  private final Database model;
  @NotNull
  private final EventsPanel owner;
  private final boolean respectThreads;

  protected EventsTabAction(@NotNull AppComponent2 snapshot, @NotNull Database model, @NotNull EventsPanel owner, boolean respectThreads) {
    this.snapshot = snapshot;
    this.model = model;
    this.owner = owner;
    this.respectThreads = respectThreads;
    if (respectThreads)
      setText("View in New Tab (Respecting Threads)");
    else
      setText("View in New Tab (In All Threads)");
    setShortDescription("Open new 'Events' tab with intersecting and dependent events");
  }

  @Override
  public final void beforeAction(@NotNull ActionContext ctx) {
    setEnabled(getSelectedEvent() != null);
  }

  @Override
  public final void performAction(@NotNull ActionContext ctx) {
    TabbedWindow tabs = ctx.get2(PropertyKeys.tabbedView);
    // Without a tabbed view in the context, the action throws before the timeline is committed or
    // a panel is created.
    if (tabs == null)
      throw new FileAccessException("This action is available in captured snapshots only");
    // Pending timeline changes of the owner are committed before the new panel is built from
    // owner.copyEvents().
    this.owner.timeline.commitChanges();
    // createEventsPanel receives the ProfilingContext stream from Disposables.createWithEvents and
    // passes it on to the new EventsPanel.
    EventsPanel eventsPanel = Disposables.createWithEvents(model, this::createEventsPanel);
    tabs.addTab("Events in Range", this.snapshot.getThreadPool().eventsIcon, eventsPanel);
    // The selection is read again after the tab is added; a null here triggers Checks.fail(),
    // since beforeAction enables the action only while a selection exists.
    EventTable selected = getSelectedEvent();
    if (selected == null)
      Checks.fail();
    FocusRestorer.rememberFromProvider(ctx);
    eventsPanel.showEvent(RecordRef.asRecordRef(selected), false);
  }

  @NotNull
  private EventsPanel createEventsPanel(@NotNull Observable<ProfilingContext> events) {
    return new EventsPanel(snapshot, model, createSelection(respectThreads), owner.copyEvents(), EventScope.ALL, null, events);
  }

  @NotNull
  protected abstract EventFilter createSelection(boolean respectThreads);

  @Nullable
  protected abstract EventTable getSelectedEvent();
}
