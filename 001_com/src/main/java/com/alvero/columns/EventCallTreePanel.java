/*
 * Shows a call tree whose columns count the events of each visible event table, with every event
 * that passes the filter credited to its own stack frame and to all of that frame's ancestors. The
 * columns are recomputed by buildNodes whenever the EventStyler notifies its listener or the
 * profiling context stream emits a change that passes ChangedPositionFilter. The EventNode list
 * kept alongside the columns lets the popup submenus offer only tables that have events under the
 * selected frame. Menu actions map the selected call-tree frame back to events: the first matching
 * event of a chosen table, the single matching event, or the whole matching set opened in a new
 * events tab.
 */
package com.alvero.columns;

import com.alvero.actions.MenuFactory;
import app.hash.IntBitSet;
import app.hash.IntIntMap;
import com.alvero.di.AppComponent2;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.EventFilter;
import com.alvero.graph.EventTable;
import com.alvero.graph.FrameTable;
import com.alvero.graph.IndexSetFilter;
import com.alvero.graph.IntCursor;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RecordRef;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ValueAsIsMetric;
import com.alvero.ide.OpenInIdeActionGroup;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.TabbedWindow;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.GroupMode;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.alloc.CallTreeModels;
import com.alvero.export.ExportSection;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EventCallTreePanel extends JPanel {
    @NotNull
    private final AppComponent2 session;
    
    @NotNull
    private final Database snapshot;
    
    @NotNull
    private final CallTreeModels callTree;
    
    @NotNull
    private final EventStyler timeline;
    
    @NotNull
    final EventsPanel owner;
    
    @Nullable
    private final EventFilter filter;
    
    /**
     * The EventNode columns produced by the last buildNodes call, without the "Nothing"
     * placeholder; TableSubmenuAction reads it to decide which tables to list for the selected
     * frame.
     */
    private final ArrayList<EventNode> nodes;
    
    @NotNull
    private final Disposable subscription;
    
    public EventCallTreePanel(@NotNull AppComponent2 session, @NotNull EventsPanel owner, @NotNull Database snapshot,
                              @Nullable EventFilter filter, @NotNull EventStyler timeline, @NotNull Observable<ProfilingContext> observable) {
        // GridBagLayout is required because every child below is added with GridConstraints.
        super(new GridBagLayout());

        UsageStatistics.withClassName(this);
        this.session = session;
        this.snapshot = snapshot;
        
        this.filter = filter;
        this.owner = owner;
        nodes = new ArrayList<>();
        this.timeline = timeline;
        this.timeline.addListener(this::update);
        
        // An empty label takes column 0 of row 4 and has horizontal weight 1.0; the call tree
        // spans rows 0 to 4 in column 1.
        add(new JLabel(),
            new GridConstraints(4, 0, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE));

        var menu = new ActionGroup();
        menu.addTitledSeparator("View in");
        menu.add(new ViewInTableAction(this, "View in Table"));
        menu.add(new ViewInTimelineAction(this, "View in Timeline"));
        menu.add(new SelectedEventAction());
        menu.addSeparator();
        menu.add(new OpenRangeTabAction());
        menu.addSeparator();
        menu.addSeparator();
        menu.addTitledSeparator("File");
        menu.add(MenuFactory.createFileActions(session));
        menu.addTitledSeparator("Tools");
        menu.add(new OpenInIdeActionGroup(session));
        // buildNodes runs here, so timeline, nodes, filter and snapshot must already be assigned
        // above; moving this call earlier would fail on a null field.
        this.callTree = CallTreeModels.create(session, snapshot, false, true, this.buildNodes(), null, "probes.calltree", new ExportSection("Call tree (probes)"), menu, null,
                                              "No events to show", false, MeasureKind.OTHER);
        
        add(this.callTree,
            new GridConstraints(0, 1, 5, 1, 1.0, 1.00, Position.CENTER, Fill.BOTH));
        // Rebuilds the columns on EdtScheduler only for context changes that pass
        // ChangedPositionFilter. The subscription is disposed in removeNotify.
        subscription = observable.filter(new ChangedPositionFilter()).observeOn(EdtScheduler.getInstance()).subscribe(context -> update());
    }

    @Override
    public void removeNotify() {
        // Disposing here stops later context emissions from calling update once Swing detaches the
        // panel.
        Disposables.disposeQuietly(subscription);
        super.removeNotify();
    }

    /**
     * Replaces all columns with freshly counted ones; nothing is updated incrementally, so each
     * call re-walks every visible table.
     */
    private void update() {
        callTree.setSpecs(buildNodes());
    }
    
    /**
     * One call-tree column for a single event table, with all per-frame counts computed once in
     * the constructor and never refreshed afterwards.
     */
    final class EventNode extends ValueAsIsMetric {
        /**
         * Maps a frame index to the number of filtered events of this table whose frame is that
         * frame or one of its descendants.
         */
        private final IntIntMap counts;
        
        private final EventTable table;
        
        public EventNode(@NotNull EventTable table) {
            this.table = table;
            FrameTable ft = snapshot.getState().getMarkers();
            IntIntMap counts = new IntIntMap();
            IntCursor c = table.iterateIds(filter);
            while (c.hasNext()) {
                int id = c.nextInt();
                int frame = table.getFrameId(id);
                // count the event at its own frame and at every ancestor frame
                while (frame >= 0) {
                    counts.add(frame, 1);
                    frame = ft.parentFrameOf(frame);
                }
            }
            this.counts = counts;
        }
        
        @Override
        public long getSampleValue(int frameIndex) {
            return counts.get(frameIndex);
        }
        
        /**
         * Counts are not split by thread, so the thread argument is ignored and the per-thread
         * value equals the overall value for the frame.
         */
        @Override
        public long getValueFor(@NotNull ThreadRecord context, int frameIndex) {
            return getSampleValue(frameIndex);
        }
        
        @Override
        @NotNull
        public String getName() {
            String shortName = table.getAbbreviatedName();
            return shortName;
        }
        
        @Override
        @NotNull
        public String getTooltipText() {
            String qualfiedName = table.getQualifiedName();
            return qualfiedName;
        }
        
        @Override
        public boolean isSummable() {
            return false;
        }
    }

    /**
     * Builds one EventNode per visible table, keeps only those with a non-zero count at frame 0,
     * and records the kept ones in nodes. Example: three visible tables where one has no events
     * reaching frame 0 give two columns and a nodes list of size two.
     */
    private Metric[] buildNodes() {
        // Cleared first so nodes always matches the columns being returned and never carries nodes
        // from an earlier build.
        nodes.clear();
        ArrayList<Metric> metrics = new ArrayList<>();
        for (EventTable table : timeline.getVisibleItems()) {
            EventNode c = new EventNode(table);
            if (c.getSampleValue(0) != 0) {
                metrics.add(c);
                nodes.add(c);
            }
        }
        // When no table qualifies, a single all-zero "Nothing" column is returned, so the call
        // tree always receives at least one metric.
        if (metrics.isEmpty()) {
            metrics.add(new ValueAsIsMetric() {
                @Override
                public long getSampleValue(int i) {
                    return 0;
                }
                
                @Override
                public long getValueFor(@NotNull ThreadRecord rec, int treeNodeId) {
                    return 0;
                }
                
                @Override
                @NotNull
                public String getName() {
                    return "Nothing";
                }
                
                @Override
                @NotNull
                public String getTooltipText() {
                    return "";
                }
                
                @Override
                public boolean isSummable() {
                    return false;
                }
            });
        }
        return metrics.toArray(Metric.EMPTY);
    }
    
    /**
     * Selects the call-tree row for the given event's frame, asking the user first to include its
     * table in the timeline when it is hidden.
     */
    void openInCallTree(@NotNull EventTable selectedItem, int event) {
        int frameId = selectedItem.getFrameId(event);
        // A frame id of zero or below is treated as an event without a stack trace and is reported
        // with a FileAccessException.
        if (frameId <= 0) {
            throw new FileAccessException("The event has no associated stack trace, thus cannot be opened in Call Tree");
        }
        if (!timeline.isVisible(selectedItem)) {
            int result = Dialogs.showQuestionDialog("Table \"" + selectedItem.getQualifiedName() + "\" is not currently included to the timeline",
                "Acme Inspector 2024.9-b159", new String[]{"Include Table", "Cancel"}, 0);
            // Option index 0 is "Include Table"; any other result leaves the timeline unchanged
            // and selects nothing.
            if (result != 0) {
                return;
            }
            owner.topPanel.setIncluded(selectedItem, true);
        }
        callTree.selectHotspotRow(frameId);
    }
    
    /**
     * Gathers the global ids of every filtered event in the visible tables whose frame is the
     * selected frame or lies beneath it. Example: with frame 3 selected, an event at frame 7 whose
     * parent is 3 is added. Returns an empty set when no frame is selected.
     */
    private IntBitSet collectSelectedEvents() {
        IntBitSet set = new IntBitSet();
        ActionContext cx = new ActionContext(callTree.getBinding());
        CallFrame frame = cx.get2(PropertyKeys.snapshot);
        if (frame == null) {
            return set;
        }
        ProfilingContext pc = snapshot.getState();
        FrameTable ft = pc.getMarkers();
        for (EventTable table : timeline.getVisibleItems()) {
            IntCursor c = table.iterateIds(filter);
            while (c.hasNext()) {
                int eventId = c.nextInt();
                int frameId = table.getFrameId(eventId);
                while (frameId >= 0) {
                    if (frameId == frame.getIndex()) {
                        // The table-local event id is converted to a snapshot-wide id, which
                        // IndexSetFilter and findSelectedEvent consume.
                        set.add(pc.getIndex().getGlobalId(eventId));
                        // Stops climbing once the selected frame is found, since the event has
                        // already been added.
                        break;
                    }
                    frameId = ft.parentFrameOf(frameId);
                }
            }
        }
        return set;
    }
    
    /**
     * Returns the first event of the table, in cursor order, whose frame chain reaches the
     * selected frame, or null when no frame is selected, the table is hidden, or nothing matches.
     */
    private RecordRef findEventInTable(@NotNull EventTable table) {
        ActionContext cx = new ActionContext(callTree.getBinding());
        CallFrame frame = cx.get2(PropertyKeys.snapshot);
        if (frame == null) {
            return null;
        }
        if (!timeline.isVisible(table)) {
            return null;
        }
        FrameTable ft = snapshot.getState().getMarkers();
        IntCursor c = table.iterateIds();
        while (c.hasNext()) {
            int eventId = c.nextInt();
            int frameId = table.getFrameId(eventId);
            while (frameId >= 0) {
                if (frameId == frame.getIndex()) {
                    return new RecordRef(table, eventId);
                }
                frameId = ft.parentFrameOf(frameId);
            }
        }
        return null;
    }
    
    /**
     * Opens a new "Events in Range" tab listing only the events under the selected call-tree
     * frame, using a copy of the owner's events and an IndexSetFilter over their global ids.
     */
    private final class OpenRangeTabAction extends MenuAction {
        public OpenRangeTabAction() {
            setText("View Events in New Tab");
        }
        
        @Override
        public void performAction(@NotNull ActionContext context) {
            TabbedWindow tabbedView = context.get2(PropertyKeys.tabbedView);
            if (tabbedView == null) {
                throw new FileAccessException("This action is available in captured snapshots only");
            }
            owner.timeline.refresh();
            IntBitSet set = collectSelectedEvents();
            // An empty selection is reported with an exception instead of opening a tab with no
            // events.
            if (set.isEmpty()) {
                throw new FileAccessException("No events are selected");
            }
            final IndexSetFilter setFilter = new IndexSetFilter(snapshot, set);
            IconSet iconFactory = session.getThreadPool();
            EventsPanel panel = Disposables.createComponent(snapshot,
                (@NotNull Observable<ProfilingContext> activeContext) -> createRangePanel(setFilter, activeContext));
            tabbedView.addTab("Events in Range", iconFactory.eventsTabIcon, panel);
        }
        
        @NotNull
        private EventsPanel createRangePanel(@NotNull final EventFilter filter, @NotNull final Observable<ProfilingContext> activeContext) {
            return new EventsPanel(session, snapshot, filter, owner.copyEvents(), EventTableScope.ALL, null, activeContext);
        }
    }
    
    /**
     * Popup submenu that is rebuilt each time it is about to be shown, listing one entry per table
     * with events under the selected frame; subclasses decide in onEvent what to do with the
     * matching event.
     */
    abstract class TableSubmenuAction extends ActionGroup {
        public TableSubmenuAction(String text) {
            setText(text);
            setMode(GroupMode.POPUP);
        }
        
        @Override
        public final void beforeAction(@NotNull ActionContext context) {
            // Clearing first is needed because the same group instance is reused; without it,
            // entries from earlier openings would pile up.
            clear();
            CallFrame frame = context.get2(PropertyKeys.snapshot);
            if (frame == null) {
                setEnabled(false);
                return;
            }
            setEnabled(true);
            for (EventNode node : nodes) {
                // A zero count at the selected frame means that table has no filtered event there,
                // so it gets no entry.
                if (node.getSampleValue(frame.getIndex()) == 0) {
                    continue;
                }
                final EventTable table = node.table;
                add(new MenuAction() {
                    {
                        setText(table.getQualifiedName());
                    }
                    @Override
                    public void performAction(@NotNull ActionContext context) {
                        RecordRef event = findEventInTable(table);
                        // The lookup runs again at click time, so it can return null if the
                        // selection changed or the table was hidden after the menu was built.
                        if (event != null) {
                            onEvent(event);
                        }
                    }
                });
            }
        }
        
        protected abstract void onEvent(@NotNull RecordRef recordRef);
    }
    
    /**
     * Returns a reference to the one event under the selected frame, or null when getSingleValue
     * yields null for the collected set.
     */
    private RecordRef findSelectedEvent() {
        Integer eventId = collectSelectedEvents().getSingleValue();
        if (eventId == null) {
            return null;
        }
        // Global event ids are expected to be positive; a zero or negative id fails the Checks
        // assertion.
        if (eventId.intValue() <= 0) {
            Checks.fail();
        }
        return new RecordRef(snapshot, eventId);
    }
    
    /**
     * Supplies the single selected event, if any, to the view-in-graph action.
     */
    private final class SelectedEventAction extends ViewInGraphAction {

        @Override
        @Nullable
        protected RecordRef findEvent(@NotNull ActionContext context) {
            return EventCallTreePanel.this.findSelectedEvent();
        }
    }
}
