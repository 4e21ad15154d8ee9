/*
 * Shows recorded events as a call tree with one root per event table, where each stack node counts
 * the events whose stack passes through it. The roots are rebuilt from the tables of the profiler
 * context on every context change and on each class set update that passes the change filter. The
 * rebuilt roots are also kept in a shared list that the context menu reads to offer per-table
 * actions. Menu actions map the selected stack back to events: the first matching event of one
 * table, every matching event across tables for a new tab, or a single selected event.
 */
package com.alvero.ae.calltree;

import util.primitive.IdSet;
import util.primitive.IntCounter;

import com.alvero.actions.MenuFactory;
import com.alvero.app.Session;
import com.alvero.dialogs.Dialogs;
import com.alvero.dialogs.IdeConnectionException;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.rx.RxUtil;
import com.alvero.rx.UiSchedulers;
import com.alvero.snapshot.AbstractRootNode;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.graph.EventFilter;
import com.alvero.snapshot.EventIterator;
import com.alvero.snapshot.EventLocation;
import com.alvero.snapshot.EventSetFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.FieldSubset;
import com.alvero.snapshot.RootNode;
import com.alvero.snapshot.StackNode;
import com.alvero.snapshot.StackTraces;
import com.alvero.swing.SwingSupport;
import com.alvero.tools.ToolsMenu;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Navigation;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.ViewCategory;
import com.alvero.ui.caption.Caption;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Keys;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.menu.MenuBuilder;
import com.alvero.ui.menu.MenuPopupType;
import com.alvero.ui.tree.CallTreeView;
import com.alvero.ui.view.ViewContext;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class EventCallTreePanel extends JPanel {

    @NotNull
    private final DatabaseTable dataSource;
    @NotNull
    private final CallTreeView callTreeView;
    @NotNull
    private final Session session;
    @NotNull
    private final ProfilerContext tableSource;
    @NotNull
    final TimelineView timeline;
    @Nullable
    private final EventFilter filter;
    /**
     * Holds the roots with events from the latest build; it is cleared and refilled by each build
     * and read by the stack menu to decide which tables to list.
     */
    private final ArrayList<EventStackNode> nodes;
    @NotNull
    private final Disposable subscription;

    public EventCallTreePanel(@NotNull Session session, @NotNull TimelineView timeline, @NotNull DatabaseTable dataSource, @Nullable EventFilter filter,
                              @NotNull ProfilerContext tableSource, @NotNull Observable<ClassSet> classSetUpdates) {
        super(new GridBagLayout());
        SwingSupport.configure(this);

        this.session = session;
        this.dataSource = dataSource;
        this.filter = filter;
        this.timeline = timeline;
        nodes = new ArrayList<>();
        this.tableSource = tableSource;
        // Context changes only rebuild the roots; the call tree view itself is reused.
        this.tableSource.addChangeListener(this::refresh);

        // empty filler cell in the top row
        add(new JLabel(), new GridConstraints(4, 0, 1, 1, 1.0d, 0.0d, Anchor.WEST, Fill.NONE));

        MenuBuilder popup = new MenuBuilder();
        popup.addGroup("View in");
        popup.addItem(new StackOpenAction("View in Table") {
            @Override
            protected void onStackSelected(@NotNull EventLocation table) {
                Navigation.showTableView(EventCallTreePanel.this);
                EventCallTreePanel.this.timeline.showInTable(table, true);
            }
        });
        popup.addItem(new StackOpenAction("View in Timeline") {
            @Override
            protected void onStackSelected(@NotNull EventLocation table) {
                Navigation.showTimelineView();
                EventCallTreePanel.this.timeline.showInTimeline(table);
            }
        });
        // Resolves to an event location only when the selected stack matches exactly one event
        // across the included tables.
        popup.addItem(new StackSelectionSource());
        popup.addSeparator();
        popup.addItem(new NewTabAction());
        popup.addSeparator();
        popup.addSeparator();
        popup.addGroup("File");
        popup.addItem(MenuFactory.createFileItems(session));
        popup.addGroup("Tools");
        popup.addItem(new ToolsMenu(session));

        callTreeView =
                CallTreeView.create(session, dataSource, true, buildNodes(), null, "probes.calltree",
                        new Caption("Call tree (probes)"),
                        popup, null, "No events to show", false, ViewCategory.OTHER);
        add(callTreeView, new GridConstraints(0, 1, 5, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH));

        // Updates are moved onto the event dispatch thread before the tree is rebuilt, because the
        // Swing view is touched there.
        subscription = classSetUpdates
                .filter(new ClassSetChangeFilter())
                .observeOn(UiSchedulers.edt()).subscribe(classSet -> refresh());
    }

    @Override
    public void removeNotify() {
        // The class set subscription is disposed when the panel leaves the hierarchy, so a removed
        // panel no longer rebuilds its tree.
        RxUtil.dispose(subscription);
        super.removeNotify();
    }

    private void refresh() {
        callTreeView.setRoots(buildNodes());
    }

    /**
     * Root node whose counts are fixed when the node is built, so a node must be rebuilt to see
     * new events or a new class set.
     */
    final class EventStackNode extends AbstractRootNode {

        @NotNull
        private final EventTable table;
        @NotNull
        private final ClassSet snapshot;
        private final IntCounter counts;

        /**
         * Each event counts once for its own stack and once for every ancestor, following parents
         * until getParent returns a negative id. For example, an event on stack 7 whose parent is
         * 3, whose parent is 0, adds one to each of 7, 3 and 0, so an ancestor's count is the
         * number of events below or at it. The iterator honours the panel's filter, and a null
         * filter is passed through as is.
         */
        public EventStackNode(@NotNull EventTable table) {
            this.table = table;
            snapshot = EventCallTreePanel.this.dataSource.getClassSet();

            //memoize precalculated counts
            final StackTraces indexes = snapshot.getStackTraces();
            final IntCounter counts = new IntCounter();
            for (final EventIterator iter = table.eventIterator(filter); iter.hasNext(); ) {
                final int i = iter.nextIndex();
                for (int st = table.getStackId(i); st >= 0; st = indexes.getParent(st)) {
                    counts.add(st, 1);
                }
            }
            this.counts = counts;
        }

        @Override
        public long getCount(int classNodeIndex) {
            return getCountIn(snapshot, classNodeIndex);
        }

        @Override
        public long getCountIn(@NotNull ClassSet classSet, int classNodeIndex) {
            return counts.get(classNodeIndex);
        }

        @Override
        public long getCountFor(@NotNull FieldSubset field, int classNodeIndex) {
            return getCountIn(snapshot, classNodeIndex);
        }

        @Override
        public long getCountInFor(@NotNull ClassSet classSet, @NotNull FieldSubset field, int classNodeIndex) {
            return getCountIn(snapshot, classNodeIndex);
        }

        @NotNull
        @Override
        public String getName() {
            final String shortName = table.getShortName();
            return shortName;
        }

        @NotNull
        @Override
        public String getFullName() {
            final String fq = table.getFullName();
            return fq;
        }

        @Override
        public boolean isPrimary() {
            return false;
        }

    }

    /**
     * Tables whose count for stack id 0 is zero are left out of both the view and the shared node
     * list. When no table qualifies, a single zero-count placeholder root named "Nothing" is
     * returned so the view still has a root.
     */
    private RootNode[] buildNodes() {
        nodes.clear();

        final ArrayList<RootNode> result = new ArrayList<>();
        for (EventTable table : tableSource.getTables()) {
            final EventStackNode node = new EventStackNode(table);
            if (node.getCount(0) != 0) {
                result.add(node);
                nodes.add(node);
            }
        }

        if (result.isEmpty()) {
            result.add(new AbstractRootNode() {

                @Override
                public long getCount(int classNodeIndex) {
                    return 0L;
                }

                @Override
                public long getCountIn(@NotNull ClassSet classSet, int classNodeIndex) {
                    return 0L;
                }

                @Override
                public long getCountFor(@NotNull FieldSubset field, int classNodeIndex) {
                    return 0L;
                }

                @Override
                public long getCountInFor(@NotNull ClassSet classSet, @NotNull FieldSubset field, int classNodeIndex) {
                    return 0L;
                }

                @NotNull
                @Override
                public String getName() {
                    return "Nothing";
                }

                @NotNull
                @Override
                public String getFullName() {
                    return "";
                }

                @Override
                public boolean isPrimary() {
                    return false;
                }

            });
        }

        return result.toArray(RootNode.EMPTY_ARRAY);
    }

    /**
     * Stack ids of zero or less are rejected with an error before anything else, so only events
     * with a real stack reach the tree. If the table is excluded, the user must choose the first
     * option to include it; any other answer, including closing the dialog, leaves the view
     * unchanged.
     */
    void openInCallTree(@NotNull EventTable table, int index) {
        final int stackId = table.getStackId(index);
        if (stackId <= 0) {
            throw new IdeConnectionException("The event has no associated stack trace, thus cannot be opened in Call Tree");
        }

        if (!tableSource.isIncluded(table)) {
            int answer = Dialogs.showOptionDialog("Table \"" + table.getFullName() + "\" is not currently included to the timeline", "Example Analyzer 2025.9-b193",
                    new String[]{"Include Table", "Cancel"}, 0);
            if (answer != 0) {
                return;
            }

            // The table is included through the timeline's selector rather than changed here
            // directly.
            timeline.tableSelector.setIncluded(table, true);
        }

        callTreeView.selectStack(stackId);
    }

    /**
     * Gathers the ids of every filtered event, across all tables of the context, whose stack or
     * any ancestor is the selected stack node. The walk for an event stops at its first match, so
     * an event is added once. With no stack selected the result is an empty set.
     */
    private IdSet collectSelectedEvents() {
        final IdSet events = new IdSet();
        final StackNode stack = new ActionContext(callTreeView.getDataProvider()).get(Keys.STACK_NODE);
        if (stack == null) {
            return events;
        }

        final ClassSet snapshot = dataSource.getClassSet();
        final StackTraces stackIndexes = snapshot.getStackTraces();
        for (final EventTable table : tableSource.getTables()) {
            for (final EventIterator iterator = table.eventIterator(filter); iterator.hasNext(); ) {
                final int i = iterator.nextIndex();
                for (int st = table.getStackId(i); st >= 0; st = stackIndexes.getParent(st)) {
                    if (st == stack.getStackId()) {
                        // The set stores the snapshot's event ids, not table indexes.
                        events.add(snapshot.getEventIds().idAt(i));
                        break;
                    }
                }
            }
        }

        return events;
    }

    /**
     * Returns the first event in table order whose stack chain contains the selected stack, or
     * null when no stack is selected, the table is excluded, or nothing matches. Unlike
     * collectSelectedEvents, this scans all events of the table and ignores the panel's filter.
     */
    private EventLocation findEntry(@NotNull EventTable table) {
        final StackNode stack = new ActionContext(callTreeView.getDataProvider()).get(Keys.STACK_NODE);
        if (stack == null) {
            return null;
        }

        if (!tableSource.isIncluded(table)) {
            return null;
        }

        final ClassSet snapshot = dataSource.getClassSet();
        final StackTraces stackIndexes = snapshot.getStackTraces();
        for (final EventIterator iterator = table.allEventIterator(); iterator.hasNext(); ) {
            final int i = iterator.nextIndex();
            for (int st = table.getStackId(i); st >= 0; st = stackIndexes.getParent(st)) {
                if (st == stack.getStackId()) {
                    return new EventLocation(table, i);
                }
            }
        }

        return null;
    }

    /**
     * Submenu rebuilt on every update from the current selection and the shared node list, with
     * one item per table that has events under the selected stack.
     */
    abstract class StackOpenAction extends MenuBuilder {

        public StackOpenAction(final String text) {
            setText(text);
            setPopupType(MenuPopupType.POPUP);
        }

        @Override
        public final void update(@NotNull ActionContext actionContext) {
            // Items from the previous selection are dropped first, so the menu never offers tables
            // for a stack that is no longer selected.
            removeAllItems();

            final StackNode stack = actionContext.get(Keys.STACK_NODE);
            if (stack == null) {
                setEnabled(false);
                return;
            }

            setEnabled(true);

            for (final EventStackNode node : nodes) {
                // The counter is keyed by stack id, so a zero here means no event of that table
                // passes through the selected stack.
                if (node.getCount(stack.getStackId()) == 0) {
                    continue;
                }

                final EventTable table = node.table;

                addItem(new AbstractMenuItem() {
                    {
                        setText(table.getFullName());
                    }

                    @Override
                    public void perform(@NotNull ActionContext itemContext) {
                        // The lookup happens when the item is chosen, not when the menu is built,
                        // so it uses the selection and inclusion state at click time; if nothing
                        // is found the click does nothing.
                        final EventLocation entry = findEntry(table);
                        if (entry != null) {
                            StackOpenAction.this.onStackSelected(entry);
                        }
                    }
                });
            }
        }

        protected abstract void onStackSelected(@NotNull EventLocation entry);

    }

    private final class NewTabAction extends AbstractMenuItem {

        public NewTabAction() {
            setText("View Events in New Tab");
        }

        /**
         * Needs a view context and at least one matching event, and reports an error otherwise.
         * The pending range selection is committed before events are collected. The collected ids
         * become an event set filter for a new timeline tab over the same data source and view
         * options.
         */
        @Override
        public void perform(@NotNull ActionContext actionContext) {
            final ViewContext viewContext = actionContext.get(Keys.VIEW_CONTEXT);
            if (viewContext == null) {
                throw new IdeConnectionException("This action is available in captured snapshots only");
            }

            timeline.rangeSelector.commit();

            final IdSet events = collectSelectedEvents();
            if (events.isEmpty()) {
                throw new IdeConnectionException("No events are selected");
            }

            final EventFilter filter = new EventSetFilter(dataSource, events);

            final ProfilingSettings settings = session.getSettings();
            final TimelineView view =
                    RxUtil.createWithUpdates(dataSource, classSetUpdates -> createView(filter, classSetUpdates));
            viewContext.getTabs().addTab("Events in Range", settings.eventsIcon, view);
        }

        @NotNull
        private TimelineView createView(@NotNull EventFilter filter, @NotNull Observable<ClassSet> classSetUpdates) {
            return new TimelineView(session, dataSource, filter, timeline.getViewOptions(), EventScope.ALL, classSetUpdates);
        }

    }

    private final class StackSelectionSource extends EventLocationAction {

        @Nullable
        @Override
        protected EventLocation getEventLocation(@NotNull ActionContext actionContext) {
            return selectedEntry();
        }

    }

    private EventLocation selectedEntry() {
        // A location is produced only when the selection matches exactly one event; with none or
        // several, the result is null. The event id is index-checked before it is used to locate
        // the event in the current class set.
        final Integer id = collectSelectedEvents().singleOrNull();
        return id == null ? null : new EventLocation(dataSource.getClassSet(), Checks.checkedIndex(id));
    }

}
