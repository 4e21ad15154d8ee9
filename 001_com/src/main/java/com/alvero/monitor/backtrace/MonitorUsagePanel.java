/*
 * Swing panel that shows monitor contention as a three-level tree, grouped by waiting thread,
 * blocking thread and monitor class in an order the user picks, with back traces of the selected
 * node shown below it. Records come from the database's symbol table; when the checkbox is ticked,
 * self-blocked records are dropped. The records feed a BackTraceTree model drawn by
 * ThreadLabelRenderer. The two combos set the grouping order, which is pushed into the renderer,
 * the tree model and the visibility filter. Selecting a node marks its records' frames and refills
 * the time and count series that the back-trace panel shows, and each new profiling context from
 * the observable reloads everything until the panel is removed.
 */
package com.alvero.monitor.backtrace;

import com.alvero.actions.MenuFactory;
import com.alvero.di.AppContext;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.alloc.ClassName;
import com.alvero.ide.OpenInIdeActionGroup;
import com.alvero.reference.ClassRef;
import com.alvero.rx.Disposables;
import com.alvero.rx.RxSchedulers;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.ObjectDetails;
import com.alvero.ui.Position;
import com.alvero.ui.SelectedItemListener;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextCellRenderer;
import com.alvero.ui.ThemeAwareColor;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.alloc.MethodCallRenderer;
import com.alvero.ak.alloc.StringValue;
import com.alvero.ui.icon.NamedIcon;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.SelectionWatcher;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.Checks;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MonitorUsagePanel extends JPanel implements ViewSource<TreeNode> {

    /**
     * Order used at start-up. It is also the item list of the primary combo and the pool
     * getGroupings scans to find the third, unchosen group.
     */
    @NotNull
    private static final MonitorGroup[] DEFAULT_GROUPINGS = new MonitorGroup[]{
        MonitorGroup.WAITER,
        MonitorGroup.OWNER,
        MonitorGroup.CLASS
    };

    /**
     * Tint pair for blocker-thread icons. The same pair also colours the blocker daemon icon, so
     * both variants share one colour.
     */
    @NotNull
    private static final ThemeAwareColor BLOCKER_COLORS = new ThemeAwareColor(new Color(0x06AD00), new Color(0x07EE01));

    /**
     * Tint pair for waiting-thread icons, also reused for the waiting daemon icon in
     * ThreadLabelRenderer.
     */
    @NotNull
    private static final ThemeAwareColor WAITER_COLORS = new ThemeAwareColor(new Color(0xE5A000), new Color(0xFFAC09));

    @NotNull
    private final DataView<TreeNode> table;

    @NotNull
    private final BackTraceTree tableModel;

    @NotNull
    private final BackTracesPanel detailsPanel;

    @NotNull
    private final ItemComboBox<MonitorGroup> groupByCombo;

    @NotNull
    private final ItemComboBox<MonitorGroup> thenGroupByCombo;

    @NotNull
    private final Database context;

    @NotNull
    private final ThreadLabelRenderer nodeRenderer;

    @NotNull
    private final IconSet theme;

    @NotNull
    private final Icon blockerIcon;

    @NotNull
    private final Icon waiterIcon;

    @NotNull
    private final Disposable subscription;

    /**
     * Current three-level order. A grouping change replaces the whole array instead of mutating
     * it. ThreadVisibilityFilter and ThreadLabelRenderer index into it, so it must keep three
     * entries.
     */
    @NotNull
    private MonitorGroup[] groupings;

    @NotNull
    private final JCheckBox showBlockedOnlyBox;

    /**
     * Both series are built once and refilled by updateCharts on every selection, so the details
     * panel always receives these same two instances.
     */
    @NotNull
    private final ContentionTimeSeries timeSeries;

    @NotNull
    private final ContentionCountSeries countSeries;

    @NotNull
    private final SelectionWatcher<TreeNode> selectionTracker;

    /**
     * Non-zero while refreshAll reloads the table. Selection callbacks fired during the reload
     * then skip updateCharts, and refreshAll redraws the charts once when the reload is done.
     */
    private int updateDepth;

    public MonitorUsagePanel(@NotNull AppContext appContext, @NotNull Database context, @NotNull String documentTitle,
                             @NotNull Observable<ProfilingContext> observable) {
        super(new GridBagLayout());

        // Construction creates and wires Swing components, so it must run on the event dispatch
        // thread unless the assertion is relaxed.
        ThreadAsserts.assertOnEdtUnlessAllowed();

        // theme must be assigned before the createIcon calls below, because createIcon tints
        // theme.threadTabIcon.
        theme = appContext.getIconSet();
        blockerIcon = createIcon(BLOCKER_COLORS, "Blocker thread");
        waiterIcon = createIcon(WAITER_COLORS, "Waiting thread");
        // Created before the tree model because getMonitors, called in the model's constructor
        // arguments, reads this checkbox's state.
        showBlockedOnlyBox = ComponentUtils.createCheckBox("Show blocked threads only{b}");

        this.context = context;
        timeSeries = new ContentionTimeSeries(context);
        countSeries = new ContentionCountSeries(context);

        // The renderer and the tree model start from the same array. Later changes hand both a new
        // array, through setGroupings and setKeyKinds.
        groupings = DEFAULT_GROUPINGS;
        nodeRenderer = new ThreadLabelRenderer(groupings, context);

        tableModel = new BackTraceTree(timeSeries, countSeries, nodeRenderer, getMonitors(), groupings) {
            @Override
            protected long @NotNull [] getRootTimes() {
                return new long[]{
                    context.getState().getSymbolTable().getTotalTime(),
                    context.getState().getSymbolTable().getTotalBlockTime()
                };
            }
        };

        table = new ViewBuilder<TreeNode>().withSource(tableModel).withName(documentTitle)
            .withDisplayModeName("Monitor usage statistics").withAutoExpand()
            .withBinding(appContext.getRegistry(), "monitors").build();
        // The filter reads the panel's live groupings field, so a grouping change alters what is
        // hidden without reinstalling the filter.
        tableModel.setFilters(new BackTraceTree.NodeFilter[]{
            new ThreadVisibilityFilter()
        });

        GroupSelectionListener selectionListener = new GroupSelectionListener();
        GroupRenderer groupRenderer = new GroupRenderer();
        // group by
        groupByCombo = SwingUtils.createListModel(DEFAULT_GROUPINGS);
        groupByCombo.setRenderer(groupRenderer);
        groupByCombo.addItemListener(selectionListener);
        groupByCombo.setSelectedItem(MonitorGroup.WAITER);
        add(ComponentUtils.createLabelFor("Group by{G}", groupByCombo),
            new GridConstraints(0, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 10, 5, 10)));
        add(groupByCombo, new GridConstraints(1, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 5, 10)));

        // then group by
        thenGroupByCombo = SwingUtils.createListModel(new MonitorGroup[]{MonitorGroup.OWNER, MonitorGroup.CLASS});
        thenGroupByCombo.setRenderer(groupRenderer);
        thenGroupByCombo.addItemListener(selectionListener);
        add(ComponentUtils.createLabelFor("then group by{e}", thenGroupByCombo),
            new GridConstraints(2, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 5, 10)));
        add(thenGroupByCombo, new GridConstraints(3, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 5, 20)));

        // show blocked
        showBlockedOnlyBox.addActionListener(e -> {
            tableModel.setRecords(getMonitors());
            refreshAll();
        });
        add(showBlockedOnlyBox, new GridConstraints(4, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));

        // monitor tree & back traces
        SplitPanel split = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM);
        // The tree, the first component, gets 40% of the height by default, and the back traces
        // get the rest.
        split.setDefaultProportion(0.4);
        // Placed in grid column 2, spanning the six rows of controls with full weight, so the
        // split takes all extra space while the control column keeps its natural size.
        add(split, new GridConstraints(0, 2, 6, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

        split.setFirstComponent(new TableScrollPane(table));

        detailsPanel = new BackTracesPanel(appContext, context, MeasureKind.OTHER);
        split.setSecondComponent(detailsPanel);

        // Compares nodes by uniqueKey rather than by object identity. Every selection change it
        // reports redraws the back traces through updateCharts.
        selectionTracker = new SelectionWatcher<TreeNode>(table) {
            @NotNull
            @Override
            protected Object keyOf(@NotNull TreeNode node) {
                return node.uniqueKey();
            }

            @Override
            protected void onNodeSelected(@Nullable TreeNode node) {
                updateCharts();
            }
        };

        ActionGroup actions = new ActionGroup();
        actions.addTitledSeparator("File");
        actions.addGroup(MenuFactory.createFileActions(appContext));
        actions.addTitledSeparator("Tools");
        actions.addGroup(new OpenInIdeActionGroup(appContext));
        // The context-menu descriptor is worked out from the current selection when it is asked
        // for, so IDE actions get a class reference only while a class node is selected.
        ComponentContextFactory.put(table, PropertyKeys.descriptor, this::getSelectedClassRef);
        FileChooserHelper.setPopupActions(table, actions);

        // Runs once, after both combos exist, so the secondary list leaves out whatever the
        // primary combo has selected at this point.
        syncSecondaryGroupCombo();

        // Every emitted profiling context triggers a full reload on RxSchedulers' scheduler.
        // onSnapshot ignores the emitted value itself.
        subscription = observable
            .observeOn(RxSchedulers.getInstance())
            .subscribe(this::onSnapshot);
    }

    /**
     * With the checkbox off, this returns the list from getRecords as it is. With it on, it builds
     * a new list that keeps only the records whose isSelfBlocked is false.
     */
    @NotNull
    private ArrayList<MonitorContention> getMonitors() {
        boolean showBlocked = showBlockedOnlyBox.isSelected();
        ArrayList<MonitorContention> records = context.getState().getSymbolTable().getRecords();
        if (!showBlocked) {
            return records;
        }

        // filter blocked
        ArrayList<MonitorContention> nonFiltered = new ArrayList<>();
        for (MonitorContention r : records) {
            if (!r.isSelfBlocked()) {
                nonFiltered.add(r);
            }
        }
        return nonFiltered;
    }

    @NotNull
    @Override
    public JComponent createView() {
        // The panel itself is the view, and getBinding exposes the tree table whose selection
        // drives the details.
        return this;
    }

    @NotNull
    @Override
    public DataView<TreeNode> getBinding() {
        return table;
    }

    @Override
    public void removeNotify() {
        // Disposing first stops snapshot callbacks from reloading the tree after the panel leaves
        // the component hierarchy.
        Disposables.disposeQuietly(subscription);
        super.removeNotify();
    }

    private void refreshTable() {
        table.reloadItems();
    }

    /**
     * updateDepth is raised around the reload, so the selection events it causes don't redraw the
     * charts once per event. The finally keeps the counter balanced if the reload throws, and
     * updateCharts then runs once for the final selection.
     */
    private void refreshAll() {
        updateDepth++;
        try {
            refreshTable();
        } finally {
            updateDepth--;
        }
        updateCharts();
    }

    /**
     * Rebuilds the lower panel for the selected node. It copies the node's records into a list,
     * marks each record's frame index in a pooled bit marker, refills both series from that same
     * list and passes the marker and series to the details panel. With no selection it shows the
     * hint instead.
     */
    private void updateCharts() {
        if (updateDepth > 0) {
            return;
        }

        selectionTracker.resetKey();

        TreeNode node = (TreeNode) table.getSelectedItem();
        if (node == null) {
            detailsPanel.showHint();
            return;
        }

        // One list feeds the marker and both series, so all three always describe exactly the same
        // records.
        ArrayList<MonitorContention> list = new ArrayList<MonitorContention>();
        CollectionUtils.addAllList(list, node.records);

        // The marker collects the frame of every selected record, giving the details panel the set
        // of frames involved.
        PooledBitMarker marker = context.getState().acquireBitMarker();
        for (MonitorContention r : list) {
            marker.mark(r.frame.getIndex());
        }

        timeSeries.setItems(list);
        countSeries.setItems(list);

        detailsPanel.showBackTraces(marker, new Metric[]{timeSeries, countSeries});
    }

    /**
     * Re-reads the records from the database, honouring the blocked-only checkbox, instead of
     * using the emitted snapshot.
     */
    private void onSnapshot(@NotNull ProfilingContext snapshot) {
        tableModel.setRecords(getMonitors());
        refreshAll();
    }

    /**
     * Draws a combo entry as an icon, a small gap and the group's description. OWNER uses the
     * blocker icon, WAITER the waiter icon and CLASS the theme's class label.
     */
    private final class GroupRenderer extends TextCellRenderer {

        protected void renderValue(@NotNull MonitorGroup value) {
            Icon icon;
            switch (value) {
                case OWNER:
                    icon = blockerIcon;
                    break;
                case WAITER:
                    icon = waiterIcon;
                    break;
                case CLASS:
                    icon = theme.classLabel;
                    break;
                default:
                    throw new UnsupportedOsException(value);
            }
            appendIcon(icon);
            appendGap(Dimens.SPACING_XS);
            appendText(value.getDescription());
        }

        @Override
        protected void renderValue(@NotNull Object value) {
            // Cell values arrive untyped. The cast relies on both combo models being filled only
            // from MonitorGroup arrays.
            renderValue((MonitorGroup) value);
        }
    }

    /**
     * Keeps its own updateDepth so it is not re-entered: rebuilding the secondary model fires item
     * events back into this listener, and those nested calls return at once.
     */
    private final class GroupSelectionListener extends SelectedItemListener {

        private int updateDepth;

        @Override
        protected void onItemSelected(@NotNull ItemEvent e) {
            if (updateDepth > 0) {
                return;
            }
            updateDepth++;
            try {
                // Only a change in the primary combo rebuilds the secondary list. An empty
                // DefaultComboBoxModel selects the first element added to it, so picking OWNER as
                // primary leaves WAITER, CLASS with WAITER selected.
                if (e.getSource() == groupByCombo) {
                    syncSecondaryGroupCombo();
                }
                // The new order goes to the renderer and the tree model before the reload, so
                // labels and nesting agree on the same levels.
                groupings = getGroupings();
                nodeRenderer.setGroupings(groupings);
                tableModel.setKeyKinds(groupings);
                refreshAll();
            } finally {
                updateDepth--;
            }
        }

        @NotNull
        private MonitorGroup[] getGroupings() {
            MonitorGroup first = (MonitorGroup) groupByCombo.getSelectedItem();
            MonitorGroup second = (MonitorGroup) thenGroupByCombo.getSelectedItem();
            if (first == second) {
                Checks.reportUnexpected();
            }
            MonitorGroup missing = null;
            for (MonitorGroup v : DEFAULT_GROUPINGS) {
                if (v != first && v != second) {
                    missing = v;
                    break;
                }
            }
            if (missing == null) {
                Checks.reportUnexpected();
            }
            return new MonitorGroup[]{first, second, missing};
        }
    }

    /**
     * Labels each tree node by the type of its key. Participants get a role phrase chosen by level
     * and grouping order plus a thread header. Call frames get a method name, class names a
     * monitor phrase, and string values plain text.
     */
    private final class ThreadLabelRenderer extends ColumnHtmlRenderer<TreeNode> {

        @NotNull
        private final ThemeAwareColor blockedColors = new ThemeAwareColor(new Color(0xFE0E0E), new Color(0xFF3C3C));

        @NotNull
        private final Icon blockedIcon = createIcon(blockedColors, "Blocked thread");

        @NotNull
        private final Icon waitingDaemonIcon = createIcon(WAITER_COLORS, "Waiting daemon thread");

        @NotNull
        private final Icon blockerDaemonIcon = createIcon(BLOCKER_COLORS, "Blocker daemon thread");

        @NotNull
        private final Icon blockedDaemonIcon = createIcon(blockedColors, "Blocked daemon thread");

        @NotNull
        private MonitorGroup[] groupings;

        @NotNull
        private final Database context;

        public ThreadLabelRenderer(@NotNull MonitorGroup[] groupings, @NotNull Database context) {
            this.groupings = groupings;
            this.context = context;
        }

        /**
         * Should receive the same array given to the tree model through setKeyKinds, so the
         * phrases match the actual nesting.
         */
        public void setGroupings(@NotNull MonitorGroup[] groupings) {
            this.groupings = groupings;
        }

        @Override
        protected void applyConfig(@NotNull CellState<? extends TreeNode> state) {
            TreeNode node = state.value;
            Object key = node.key;
            // The level is node.depth minus one and indexes into groupings. For example, under
            // [WAITER, OWNER, CLASS] a blocker participant at level 1 reads "was blocked by
            // thread".
            int depth = node.depth - 1;
            if (key instanceof MonitorContention.Participant) {
                var participant = (MonitorContention.Participant) key;
                Icon icon;
                boolean daemon = participant.thread.daemon;
                // Each role has its own table of phrases. A level and order pair not listed is
                // reported as unexpected, and the node still gets its icon and thread header.
                switch (participant.role) {
                    case BLOCKER:
                        if (depth == 0) {
                            appendLabel("Blocker thread", Style.MUTED_TEXT);
                        } else if (depth == 1 && groupings[0] == MonitorGroup.WAITER) {
                            appendLabel("was blocked by thread", Style.MUTED_TEXT);
                        } else if (depth == 1 && groupings[0] == MonitorGroup.CLASS) {
                            appendLabel("was held by thread", Style.MUTED_TEXT);
                        } else if (depth == 2 && groupings[1] == MonitorGroup.CLASS) {
                            appendLabel("held by thread", Style.MUTED_TEXT);
                        } else if (depth == 2 && groupings[1] == MonitorGroup.WAITER) {
                            appendLabel("that was blocked by thread", Style.MUTED_TEXT);
                        } else {
                            Checks.reportUnexpected();
                        }
                        // Daemon threads get a separately named icon with the same tint as the
                        // non-daemon one, so only the tooltip title tells them apart.
                        icon = daemon ? blockerDaemonIcon : blockerIcon;
                        break;
                    case WAITING:
                        if (depth == 0) {
                            appendLabel("Waiting thread", Style.MUTED_TEXT);
                        } else if (depth == 1 && groupings[0] == MonitorGroup.CLASS) {
                            appendLabel("was waited by thread", Style.MUTED_TEXT);
                        } else {
                            Checks.reportUnexpected();
                        }
                        icon = daemon ? waitingDaemonIcon : waiterIcon;
                        break;
                    case BLOCKED:
                        if (depth == 0) {
                            appendLabel("Blocked thread", Style.MUTED_TEXT);
                        } else if (depth == 1 && groupings[0] == MonitorGroup.OWNER) {
                            appendLabel("has blocked thread", Style.MUTED_TEXT);
                        } else if (depth == 1 && groupings[0] == MonitorGroup.CLASS) {
                            appendLabel("was waited by thread", Style.MUTED_TEXT);
                        } else if (depth == 2 && (groupings[1] == MonitorGroup.CLASS || groupings[1] == MonitorGroup.OWNER)) {
                            appendLabel("causing blocking of thread", Style.MUTED_TEXT);
                        } else {
                            Checks.reportUnexpected();
                        }
                        icon = daemon ? blockedDaemonIcon : blockedIcon;
                        break;
                    default:
                        throw new IllegalStateException();
                }
                appendGap(Dimens.SPACING_XS);
                ObjectDetails.appendHeader(participant.thread, this, icon);
            } else if (key instanceof CallFrame) {
                CallFrame frame = (CallFrame) key;
                // A root frame is labelled "All Threads". Any other frame is looked up by index in
                // the database state, and the method's flag picks the call icon.
                if (frame.isRoot()) {
                    appendText("All Threads");
                } else {
                    Method method = context.getState().getMethod(frame.getIndex());
                    boolean flagged = method.isFlagged();
                    appendIcon(theme.getCallIcon(flagged));
                    appendGap(Dimens.SPACING_XS);
                    MethodCallRenderer.appendMethodName(this, method, false);
                }
            } else if (key instanceof ClassName) {
                ClassName className = (ClassName) key;
                // Class-name phrases depend only on level and grouping order. At level 2, WAITER
                // and OWNER second groupings share the same wording.
                if (depth == 0) {
                    appendLabel("Monitor of class", Style.MUTED_TEXT);
                } else if (depth == 1 && groupings[0] == MonitorGroup.WAITER) {
                    appendLabel("on monitor of class", Style.MUTED_TEXT);
                } else if (depth == 1 && groupings[0] == MonitorGroup.OWNER) {
                    appendLabel("held monitor", Style.MUTED_TEXT);
                } else if (depth == 2 && groupings[1] == MonitorGroup.WAITER) {
                    appendLabel("on monitor of class", Style.MUTED_TEXT);
                } else if (depth == 2 && groupings[1] == MonitorGroup.OWNER) {
                    appendLabel("on monitor of class", Style.MUTED_TEXT);
                } else {
                    Checks.reportUnexpected();
                }
                appendGap(Dimens.SPACING_XS);
                appendIcon(theme.classLabel);
                appendGap(Dimens.SPACING_XS);
                appendText(className.getName().getInternalName());
            } else if (key instanceof StringValue) {
                StringValue string = (StringValue) key;
                appendText(string.getValue());
            }
        }
    }

    /**
     * Rebuilds the secondary combo from the primary combo's items minus the selected primary,
     * keeping their order. Removing and adding elements fires item events; when this runs inside
     * GroupSelectionListener, that listener's guard turns them into no-ops.
     */
    private void syncSecondaryGroupCombo() {
        ComboBoxModel comboModel = groupByCombo.getModel();
        Object primary = comboModel.getSelectedItem();
        DefaultComboBoxModel groupedModel = (DefaultComboBoxModel) thenGroupByCombo.getModel();
        groupedModel.removeAllElements();
        for (int i = 0; i < comboModel.getSize(); i++) {
            MonitorGroup v = (MonitorGroup) comboModel.getElementAt(i);
            if (v != primary) {
                groupedModel.addElement(v);
            }
        }
    }

    /**
     * Tints the theme's thread-tab icon and names it with the title. ThreadLabelRenderer's field
     * initialisers call this too, which works because that renderer is built after theme is
     * assigned.
     */
    private Icon createIcon(@NotNull ThemeAwareColor color, @NotNull String title) {
        return new NamedIcon(theme.threadTabIcon.tint(color), title);
    }

    // when grouped by blocker thread, waiting participants are hidden
    private final class ThreadVisibilityFilter implements BackTraceTree.NodeFilter {
        @Override
        public boolean accept(TreeNode node) {
            // groupings is read at filter time, so the rule follows the current primary grouping.
            // Every other node, including keys that are not participants, passes.
            if (groupings[0] == MonitorGroup.OWNER && node.key instanceof MonitorContention.Participant) {
                MonitorContention.Participant p = (MonitorContention.Participant) node.key;
                return p.role != MonitorContention.Participant.Role.WAITING;
            }
            return true;
        }
    }

    /**
     * Only a class-name node yields a reference, taken from its getName. No selection or any other
     * kind of node gives null.
     */
    @Nullable
    private ClassRef getSelectedClassRef() {
        TreeNode node = (TreeNode) getBinding().getSelectedItem();
        if (node == null) {
            return null;
        }
        if (node.key instanceof ClassName) {
            ClassName className = (ClassName) node.key;
            return className.getName();
        }
        return null;
    }
}
