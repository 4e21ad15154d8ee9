/*
 * Finds or opens an events tab and navigates it to a given record or timestamp. getEventTab either
 * searches the source view's tabs or first runs the EventsView action and then searches the tabbed
 * window. findEventTab selects the first EventsPanel that has no snapshot available. showEvent
 * picks the source view when the record's origin has been disposed.
 */
package com.alvero.columns;

import com.alvero.actions.EventsView;
import com.alvero.di.AppComponent2;
import com.alvero.graph.RecordRef;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.FocusRestorer;
import com.alvero.ui.TabbedWindow;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

public final class DetailViewOpener {

  @NotNull
  private static EventsPanel findEventTab(@NotNull ClosableTabbedPane tabs) {
    for (int i = 0; i < tabs.getTabCount(); i++) {
      Component component = tabs.getComponentAt(i);
      if (component instanceof EventsPanel) {
        EventsPanel eventsPanel = (EventsPanel) component;
        // Panels with a snapshot available are passed over, so only panels without one can be
        // chosen.
        if (eventsPanel.isSnapshotAvailable()) {
          continue;
        }
        tabs.setSelectedIndex(i);
        return eventsPanel;
      }
    }
    // Reached when no suitable EventsPanel exists among the tabs.
    throw new RuntimeException();
  }

  @NotNull
  public static EventsPanel getEventTab(@NotNull AppComponent2 session,
                                        @NotNull ActionContext context,
                                        boolean inSourceView) {
    FocusRestorer.rememberFromProvider(context);
    EventsPanel eventsPanel;
    if (inSourceView) {
      eventsPanel = findEventTab(context.require(PropertyKeys.sourceView).getTabs());
    } else {
      // Running the EventsView action first makes an events tab exist in the tabbed view before
      // that view is searched.
      new EventsView(session).perform(context);
      TabbedWindow tabs = (TabbedWindow) context.require(PropertyKeys.tabbedView);
      eventsPanel = findEventTab(tabs);
    }
    return eventsPanel;
  }

  public static void showEvent(@NotNull AppComponent2 session, @NotNull ActionContext context, @NotNull RecordRef event) {
    // A disposed origin sends the lookup to the source view's tabs instead of opening the events
    // view.
    boolean inSource = event.table.owner.getOrigin().isDisposed();
    EventsPanel tab = getEventTab(session, context, inSource);
    tab.showEvent(event, true);
  }
  
  public static void showEventAt(@NotNull AppComponent2 session, @NotNull ActionContext context,
                                 boolean inSourceView, long ts) {
    // A negative timestamp is reported, but the lookup still goes ahead with it.
    if (ts < 0) {
      Checks.reportFailure();
    }
    EventsPanel eventsPanel = getEventTab(session, context, inSourceView);
    RecordRef position = eventsPanel.timeline.findEventAt(ts);
    if (position == null) {
      // Fails when the timeline has no event at the requested time.
      throw new FileAccessException("No event to show");
    }
    eventsPanel.showInTimeline(position);
  }
}
