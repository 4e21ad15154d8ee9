/*
 * Opens an Events tab for a snapshot, or a report with help links for vanilla HPROF and PHD
 * snapshots, where events are not shown. performAction holds the host from the action context only
 * while the base action runs, so createEventsView can read its view settings. Whether the action
 * is enabled depends on ContextQueries.find, not on whether a snapshot is present.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.rx.Disposables;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.ReportBuilder;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.host.HostP;
import com.alvero.dump.lookup.ColumnTable;
import com.alvero.ui.table.ColumnTableMode;
import app.hash.IntMap;

import io.reactivex.rxjava3.core.Observable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventsView extends ViewTabAction<JComponent> {
    /**
     * Non-null only between the assignment and the reset in performAction; outside that window
     * createEventsView passes null settings.
     */
    @Nullable
    private HostP hostContext;

    public EventsView(@NotNull AppComponent2 appComponent) {
        super(appComponent, true);
        setText("Events{E}"); // NON-NLS
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
        // The host context is only kept while the view is being created
        hostContext = context.get(PropertyKeys.HOST);
        // The base action runs with hostContext set, so createEventsView can use the host's
        // settings if it runs during this call.
        super.performAction(context);
        // Cleared so that no host stays referenced after the call returns.
        hostContext = null;
    }

    @NotNull
    @Override
    protected JComponent createComponent(
        @NotNull Database snapshot,
        @Nullable ProfilingContext session,
        int sessionIndex
    ) {
        // The HPROF test comes before the PHD test. Each format gets the same "Events are not
        // available in" text, linked to that format's help topic.
        if (snapshot.isHprofVanilla()) {
            return new ReportBuilder()
                    .component(HelpAction.createHelpButton(HelpTopics.EVENTS, null, "Events")) // NON-NLS
                    .text(" are not available in ")
                    .component(HelpAction.createHelpButton(HelpTopics.Formats.HPROF, null, "HPROF snapshots")) // NON-NLS
                    .build();
        } else if (snapshot.isPhd()) {
            return new ReportBuilder()
                    .component(HelpAction.createHelpButton(HelpTopics.EVENTS, null, "Events")) // NON-NLS
                    .text(" are not available in ")
                    .component(HelpAction.createHelpButton(HelpTopics.Formats.PHD, null, "Portable Heap Dump")) // NON-NLS
                    .build();
        } else {
            // Every other format gets the table, built by a factory that Disposables.create calls
            // with a disposer Observable, which is handed on to ColumnTable.
            return Disposables.create(snapshot, disposer -> createEventsView(snapshot, disposer));
        }
    }

    @NotNull
    private ColumnTable createEventsView(
        @NotNull Database snapshot,
        @NotNull Observable<ProfilingContext> disposer
    ) {
        // Null when no host was captured; ColumnTable then receives null settings.
        ViewSettings settings = hostContext != null ? hostContext.getSettings() : null;

        // Each call passes a new empty IntMap and DEFAULT mode. session comes from the base class.
        return new ColumnTable(session, snapshot, null, new IntMap<>(), ColumnTableMode.DEFAULT, settings, disposer);
    }

    @Override
    protected @NotNull String getTabTitle() {
        return "Events"; // NON-NLS
    }

    @Override
    public @NotNull Icon getTabIcon() {
        return session.getThreadPool().events;
    }

    public static boolean isAvailable(@NotNull ActionContext context) {
        return ContextQueries.find(context) != null;
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        // The action is enabled only when ContextQueries.find returns a non-null result for this
        // context.
        setEnabled(isAvailable(context));
    }
}
