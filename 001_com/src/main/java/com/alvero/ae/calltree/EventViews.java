/*
 * Opens or focuses events views in the session panel's tabs and shows a given event in them. It
 * reuses the first events tab whose filter is off and selects it; when there is none, it creates a
 * new view and opens it in the tabs. Events can be located either by record reference or by time.
 */
package com.alvero.ae.calltree;

import com.alvero.actions.EventsAction;
import com.alvero.ui.Snapshots;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.welcome.SessionPanel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.RecordRef;
import com.alvero.support.SnapshotException;
import com.alvero.ui.ClosableTabPane;

import java.awt.Component;

/**
 * Helpers for opening or focusing the table-of-events views in the session
 * panel. Routes external "show this event" requests to an existing tab
 * without an enabled filter when one is available, otherwise constructs a fresh
 * {@link RangeEventsView} and binds it to the panel.
 */
public final class EventViews {
    @Nullable
    private static RangeEventsView findTab(@NotNull ClosableTabPane c) {
        for (int i = 0; i < c.getTabCount(); i++) {
            Component component = c.getComponentAt(i);
            if (!(component instanceof RangeEventsView))
                continue;

            RangeEventsView view = (RangeEventsView) component;
            // Filtered views are skipped because they may hide the event to be shown.
            if (view.isFilterEnabled())
                continue;

            c.setSelectedIndex(i);
            return view;
        }

        return null;
    }

    @NotNull
    public static RangeEventsView openView(@NotNull ServiceComponent session, @NotNull ActionContext context, boolean verbose) {
        Snapshots.snapshotOwner(context);
        SessionPanel sessionPanel = context.require(MenuKeys.tabbedPane);

        RangeEventsView view = findTab(sessionPanel.getTabs());
        if (view == null)
            view = (RangeEventsView) EventsAction.createView(session, sessionPanel.getInfo()).open(sessionPanel.getTabs());
        return view;
    }

    public static void showEvent(@NotNull ServiceComponent session, @NotNull ActionContext context, @NotNull RecordRef eventRef) {
        // The verbose flag is taken from the phase of the session that owns the event's table.
        EventViews.openView(session, context, eventRef.table.owner.getSession().getPhase().isVerbose()).showInTable(eventRef, true);
    }


    public static void showEventAt(@NotNull ServiceComponent session, @NotNull ActionContext context, boolean verbose, long eventTime) {
        Preconditions2.requireNonNegative(eventTime);
        RangeEventsView view = openView(session, context, verbose);
        RecordRef event = view.timelinePanel.findEventAt(eventTime);
        // The time must map to an event in the view's timeline, otherwise a SnapshotException is
        // thrown.
        if (event == null)
            throw new SnapshotException("No event to show");

        view.showInTimeline(event);
    }
}
