/*
 * Shows a profiling session's event tables as a tree with a count on each row, lets the user
 * include or exclude tables, and reports the selected table to registered listeners. Sessions
 * arrive through an observable. Only those whose class- or method-table version changed get
 * through, and they are handled on the event-queue scheduler in onSessionChanged, which rebuilds
 * eventTree, refreshes the model and decides which roots to expand. The inner EventTreeModel reads
 * eventTree and filter to supply roots and children. renderEvent draws each row from
 * configureMode, detailsEnabled and the TableSource. Every inclusion change goes through
 * setIncludedRecursively into the TableSource, followed by one fireSettingsChanged.
 */
package com.alvero.ae.calltree;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.EventCategories;
import com.alvero.snapshot.EventIndexFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.EventTableTree;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.AlignedCellEditor;
import com.alvero.tree.model.CellValue;
import com.alvero.ae.tree.CheckBoxValueEditor;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.SelectionTracker;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EventSelectionPanel extends JPanel {
    @NotNull
    private final ServiceComponent context;
    @Nullable2
    private ProfilingSession session;
    /**
     * When null, counts come from each table's row count; otherwise they come from
     * filter.countFor, and getRootEvents keeps only roots that EventIndexFilter.intersects accepts
     * for this filter.
     */
    @Nullable2
    private final EventIndexFilter filter;
    /**
     * Holds which tables are included (isVisible/setVisible) and their paint colors;
     * fireSettingsChanged is called on it after each user inclusion change.
     */
    @NotNull
    private final TableSource selection;
    @NotNull
    private final JLabel label;
    @NotNull
    private final com.alvero.ae.tree.ActionGroup<EventTable> tree;
    @NotNull
    public final TableScrollPane table;
    /**
     * Disposed in removeNotify, so no session updates reach the panel after it is removed from its
     * parent.
     */
    @NotNull
    private final Disposable subscription;
    /**
     * Rebuilt for each accepted session; while null the model has no roots, the Select
     * All/Unselect All actions do nothing, and getChildEvents fails its non-null check.
     */
    @Nullable2
    private EventTableTree eventTree;
    /**
     * When true, rows show check boxes, only column 0 of tables with rows is checkable, and the
     * label shows the configure prompt.
     */
    private boolean configureMode;
    /**
     * When true, rows whose paint state has a bottom color get a dot icon before the name.
     */
    private boolean detailsEnabled;

    @NotNull
    private final ArrayList<SelectionListener> selectionListeners = new ArrayList<>();

    public EventSelectionPanel(
            @NotNull ServiceComponent context,
            @Nullable2 EventIndexFilter filter,
            @NotNull TableSource selection,
            @NotNull Observable<ProfilingSession> sessionObservable
    ) {
        super(new GridBagLayout());
        this.context = context;
        this.filter = filter;
        this.selection = selection;
        // The tree has a single Name column, and its header and root lines are hidden.
        tree = new TreeTableBuilder<EventTable>()
                .from(new EventTreeModel())
                .build();
        tree.getTreeHeader().setVisible(false);
        tree.setOpenIcon(IconSet.rightArrowIcon);
        tree.setClosedIcon(IconSet.bottomArrowIcon);
        tree.setShowRootLines(false);
        tree.setZebraEnabled(false);

        label = new JLabel();
        updateLabel();
        // The label keeps its natural size, while the table below takes all extra space through
        // its 1.0 weights and Fill.BOTH.
        add(label, new GridConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                Anchor.WEST,
                Fill.NONE,
                new Insets(5, 10, 4, 10)
        ));

        table = new TableScrollPane(tree);

        add(table, new GridConstraints(
                0,
                1,
                1,
                1,
                1.0,
                1.0,
                Anchor.CENTER,
                Fill.BOTH
        ));

        // Select All and Unselect All sit in the same popup as expand/collapse-all and act on
        // every table in eventTree, not just the visible or selected rows.
        ActionGroup menu = ExpandNodeAction.perform(ExpandNodeAction.ExpandMode.EXPAND_COLLAPSE_ALL);
        menu.add(new SelectionToggleAction("Select All", true));
        menu.add(new SelectionToggleAction("Unselect All", false));

        PopupMenus.attach(tree, menu);

        // Rows are identified by typeId, and every selection change is forwarded to the listeners;
        // the tracker needs no field because it registers itself with the tree.
        new SelectionTracker<EventTable>(tree) {
            @Override
            @NotNull
            protected Object eventKey(@NotNull EventTable event) {
                Integer typeId = event.typeId;
                return typeId;
            }

            @Override
            protected void selectionChanged(@Nullable2 EventTable selected) {
                notifySelectionChanged(selected);
            }
        };

        // The filter is created per subscription, so its last-seen version pair belongs to this
        // panel alone. observeOn moves handling onto the event-queue scheduler, where the Swing
        // components are touched.
        subscription = sessionObservable
                .filter(new DistinctPairFilter())
                .observeOn(EventQueueScheduler.getInstance())
                .subscribe(this::onSessionChanged);
    }

    @Override
    public void removeNotify() {
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }

    /**
     * Starts true, so the first session expands every non-empty root; calling setFirstLoad(true)
     * makes the next session do the same.
     */
    private boolean firstLoad = true;
    /**
     * Holds the roots that had zero events after the last update; the next update expands only
     * those roots that have since gained events.
     */
    @NotNull
    private final ArrayList<EventTable> disabledEvents = new ArrayList<>();

    /**
     * For example, if the first session has roots A with 5 events and B with 0, A is expanded and
     * B is recorded as empty. If a later session gives B 3 events, B is expanded because it was in
     * disabledEvents, while A is not expanded again.
     */
    private void onSessionChanged(@NotNull ProfilingSession session) {
        this.session = session;
        eventTree = new EventTableTree(session.getEvents().getEventTables());

        // This must run before getRootVisibleChildren so that the roots come from the eventTree
        // just built.
        refreshTree();

        EventTable[] roots = tree.getDataModel().getRootVisibleChildren();
        ArrayList<EventTable> toExpand = new ArrayList<>();

        if (firstLoad) {
            firstLoad = false;
            for (EventTable root: roots) {
                if (getEventCount(root) == 0) continue;

                toExpand.add(root);
            }
        } else {
            // only expand categories that were empty on the previous update and now have events
            for (EventTable root: roots) {
                if (getEventCount(root) == 0) continue;
                if (!disabledEvents.contains(root)) continue;

                toExpand.add(root);
            }
        }

        for (EventTable root: toExpand) {
            tree.expandToDepth(root, Integer.MAX_VALUE);
        }


        // The list is rebuilt only after expansion, so each update compares against the previous
        // session's empty roots.
        disabledEvents.clear();
        for (EventTable root: roots) {
            if (getEventCount(root) != 0) continue;
            disabledEvents.add(root);
        }
    }

    public void addSelectionListener(@NotNull SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(@NotNull SelectionListener listener) {
        boolean removed = selectionListeners.remove(listener);
        // Removing a listener that was never added fails this check.
        Preconditions2.requireTrue(removed);
    }

    private void notifySelectionChanged(@Nullable2 EventTable selected) {
        for (SelectionListener listener: selectionListeners) {
            listener.selectionChanged(selected);
        }
    }

    private void updateLabel() {
        label.setText(configureMode ? "Configure included events:" : "Events:");
    }

    @Nullable2
    EventTable getSelectedEvent() {
        return tree.getSelectedValue();
    }

    /**
     * Does nothing before any session has arrived; if no tree exists yet, one is built through
     * onSessionChanged so the value can be found in the model.
     */
    public void selectEvent(@NotNull EventTable event) {
        if (session == null) return;
        if (eventTree == null) onSessionChanged(session);
        tree.selectValue(event);
    }

    public final class EventTreeModel extends ElementTreeModel2<EventTable> {
        public EventTreeModel() {
            super(EventTable.EMPTY_ARRAY);
            // Rows are sorted with EVENT_ORDER and shown through CheckChangedListener, which
            // passes the row's selected flag, and edited through a CheckBoxValueEditor that always
            // passes true as the included flag. Both paths draw through renderEvent.
            register(TreeColumn.<EventTable>ascending("Name").setComparator(EVENT_ORDER).setLayout(new CheckChangedListener()).setCellFactory(new CheckBoxValueEditor<EventTable>() {
                @Override
                protected void applyEvent(@NotNull EventTable value) {
                    renderEvent(value, checkBox, valueField, true);
                }
            }).setMinWidth(1));
        }

        /**
         * Returns roots in eventTree order, minus those the filter does not intersect, or an empty
         * array before the first session.
         */
        @NotNull
        protected EventTable[] getRootEvents() {
            if (eventTree == null) return EventTable.EMPTY_ARRAY;

            ArrayList<EventTable> filtered = new ArrayList<>();
            for (EventTable root: eventTree.getRootTables()) {
                if (EventIndexFilter.intersects(root, filter)) filtered.add(root);
            }

            return filtered.toArray(EventTable.EMPTY_ARRAY);
        }

        @NotNull
        protected EventTable[] getChildEvents(@NotNull EventTable parent) {
            EventTableTree t = Preconditions2.requireNonNull(eventTree);
            return t.getChildren(parent).toArray(EventTable.EMPTY_ARRAY);
        }

        private final class CheckChangedListener extends AlignedCellEditor<EventTable> {
            @Override
            protected void bindValue(@NotNull com.alvero.ae.tree.ActionContext<? extends EventTable> cell) {
                renderEvent(cell.value, checkBox, valueField, cell.selected);
            }
        }

        /**
         * Uses the raw row count, not the filtered count, so a table with rows stays checkable
         * even when the filter counts zero for it, although renderEvent then disables its box.
         */
        public boolean isCheckable(@NotNull EventTable value, int column) {
            return configureMode && column == 0 && value.getRowCount() > 0;
        }

        public void setChecked(@NotNull EventTable value, int column, @NotNull Object checked) {
            if (column != 0) return;
            // A non-Boolean value makes this cast throw.
            boolean newState = (boolean) checked;
            // Returning early when the state already matches avoids a redundant recursive update
            // and settings event.
            if (selection.isVisible(value) == newState) return;
            setEventIncluded(value, newState);
        }

        @NotNull
        public Object getSortValue(@NotNull EventTable value) {
            Integer typeId = value.typeId;
            return typeId;
        }

        /**
         * These base-class hooks route to the typed methods: processExtra to setChecked,
         * shouldExpand to isCheckable, getDefaultChildren to getChildEvents, newElementArray to
         * getRootEvents, and wrapElement to getSortValue, which is the typeId.
         */
        @Override
        public void processExtra(@NotNull Object value, int column, @NotNull Object key) {
            setChecked((EventTable) value, column, key);
        }

        @Override
        public boolean shouldExpand(@NotNull Object value, int column) {
            return isCheckable((EventTable) value, column);
        }

        @Override
        @NotNull
        protected Object[] getDefaultChildren(@NotNull Object value) {
            return getChildEvents((EventTable) value);
        }

        @NotNull
        @Override
        protected Object[] newElementArray() {
            return getRootEvents();
        }

        @Override
        @NotNull
        public Object wrapElement(@NotNull Object existing) {
            return getSortValue((EventTable) existing);
        }
    }

    public interface SelectionListener {
        void selectionChanged(@Nullable2 EventTable selected);
    }

    /**
     * The check box is visible only in configure mode, enabled only when the count is above zero,
     * and ticked only when the count is above zero and the table is included. The text is the name
     * (plainTab with events, focusedTab without), then the count in parentheses as formatted by
     * TimeLabels.formatValueOrNa, then a "full - recording stopped" marker with an icon when
     * event.isVisible() is true.
     */
    private void renderEvent(@NotNull EventTable event, @NotNull JCheckBox checkBox, @NotNull StyledTextBuilder valueField, boolean included) {
        int count = getEventCount(event);
        checkBox.setVisible(configureMode);
        checkBox.setEnabled(count > 0);
        checkBox.setSelected(count > 0 && selection.isVisible(event));

        if (detailsEnabled) {
            ColorPair pair = selection.getPaintState(event);
            // The dot icon is added only when a bottom color exists.
            if (pair.bottomColor != null) {
                valueField.setIcon(new DotIcon(pair));
                valueField.setBorder(DpiScale.SMALL);
            } else {
                Utils.noOp();
            }
        }

        valueField.appendText(
                event.getName(),
                count > 0 ? TextStyle.plainTab : TextStyle.focusedTab,
                included
        );

        valueField.setBorder(DpiScale.SMALL);


        valueField.appendText(
                "(",
                TextStyle.focusedTab,
                included
        );

        valueField.appendText(TimeLabels.formatValueOrNa(count), TextStyle.focusedTab, included);

        valueField.appendText(
                ")",
                TextStyle.focusedTab,
                included
        );

        if (event.isVisible()) {
            valueField.setBorder(DpiScale.SMALL);
            valueField.setIcon(context.getIcons().getIcon("/icons/events/table_full.svg", 10));
            valueField.setBorder(DpiScale.SMALL);
            valueField.appendText(
                    "full - recording stopped",
                    TextStyle.plainTab,
                    included
            );
        }
    }

    private class SelectionToggleAction extends AppAction {
        private final boolean selectAll;

        public SelectionToggleAction(@NotNull String title, boolean selectAll) {
            setName(title);
            this.selectAll = selectAll;
        }

        /**
         * Applies the chosen state to every root and all its descendants, then fires one settings
         * change for the whole batch.
         */
        @Override
        public void perform(@NotNull ActionContext actionContext) {
            EventTableTree eventTree = EventSelectionPanel.this.eventTree;
            if (eventTree == null) return;

            for (EventTable root: eventTree.getRootTables()) {
                setIncludedRecursively(root, eventTree, selectAll);
            }

            EventSelectionPanel.this.selection.fireSettingsChanged();
        }
    }

    /**
     * For example, a table with 40 rows for which the filter counts 3 shows 3 and stays enabled;
     * with no filter it shows 40.
     */
    private int getEventCount(@NotNull EventTable eventTable) {
        return filter == null ? eventTable.getRowCount() : filter.countFor(eventTable);
    }

    /**
     * Without a session tree, a temporary tree is built from the table's owner so that descendants
     * are still reached.
     */
    void setEventIncluded(@NotNull EventTable eventTable, boolean included) {
        EventTableTree eventTree = this.eventTree;
        if (eventTree == null)
            eventTree = new EventTableTree(eventTable.owner.getEventTables());

        setIncludedRecursively(eventTable, eventTree, included);
        selection.fireSettingsChanged();
    }

    /**
     * Each table's row is refreshed through fireElementAdded, but no settings event is fired here;
     * callers fire it once after the whole subtree is done.
     */
    private void setIncludedRecursively(@NotNull EventTable eventTable, @NotNull EventTableTree eventTree, boolean included) {
        selection.setVisible(eventTable, included);
        tree.getDataModel().fireElementAdded(eventTable);

        for (EventTable child: eventTree.getChildren(eventTable)) {
            setIncludedRecursively(child, eventTree, included);
        }
    }

    /**
     * If the first table's owner context is JFR, only names are compared, ignoring case.
     * Otherwise, when both tables have parents they are ranked by phase (Open, then others, then
     * Close) with ties broken by typeId; any other pair is ranked by category and then by name,
     * ignoring case. For example, child "Read" sorts before child "Close" (rank 1 against 2).
     */
    @NotNull
    public static final Comparator<EventTable> EVENT_ORDER = new Comparator<EventTable>() {
        public int compare(EventTable e1, EventTable e2) {
            String name1 = e1.getName();
            String name2 = e2.getName();

            if (e1.owner.getContext().isJfr()) {
                return name1.compareToIgnoreCase(name2);
            }

            int r1, r2;
            if (e1.hasParent() && e2.hasParent()) {
                r1 = phaseRank(name1);
                r2 = phaseRank(name2);
            } else {
                r1 = categoryRank(name1);
                r2 = categoryRank(name2);
            }

            if (r1 != r2) return Utils.compare(r1, r2);


            if (e1.hasParent() && e2.hasParent()) {
                return Utils.compare(e1.typeId, e2.typeId);
            }

            return name1.compareToIgnoreCase(name2);
        }

        private int phaseRank(@NotNull String name) {
            if (name.equals("Open")) {
                return 0;
            } else if (name.equals("Close")) {
                return 2;
            } else {
                return 1;
            }
        }

        private int categoryRank(@NotNull String name) {
            // The first matching test wins, so "File Channel" ranks 3 as a channel, not 4 as a
            // file. "Class Loading" and "Message" must match exactly, case included, and anything
            // unmatched ranks 10, after every named category.
            String lower = name.toLowerCase();
            if (lower.contains("web") || lower.contains("servlet")) {
                return 1;
            } else if (lower.contains(EventCategories.SQL_CATEGORY_LOWER) || lower.contains("mongo") || lower.contains("hbase") || lower.contains("cassandra") || lower.contains("jpa")) {
                return 2;
            } else if (lower.contains("socket") || lower.contains("channel")) {
                return 3;
            } else if (lower.contains("file")) {
                return 4;
            } else if (lower.contains("process")) {
                return 5;
            } else if (lower.contains("thread")) {
                return 6;
            } else if (name.equals("Class Loading")) {
                return 7;
            } else if (name.equals("Message")) {
                return 8;
            } else {
                return 10;
            }
        }
    };

    /**
     * Does nothing when the mode is unchanged; otherwise it updates the label and refreshes the
     * tree so check boxes appear or disappear.
     */
    public void setConfigureMode(boolean configureMode) {
        if (this.configureMode == configureMode) return;
        this.configureMode = configureMode;
        updateLabel();

        refreshTree();
    }

    /**
     * The model is reloaded first and then fully traversed, so rows pick up the current mode,
     * filter and session.
     */
    private void refreshTree() {
        tree.refreshModel();
        tree.getDataModel().traverseAll();
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Refreshes the tree so that dot icons are added or removed right away.
     */
    public void setDetailsEnabled(boolean detailsEnabled) {
        if (this.detailsEnabled == detailsEnabled) return;
        this.detailsEnabled = detailsEnabled;
        refreshTree();
    }
}
