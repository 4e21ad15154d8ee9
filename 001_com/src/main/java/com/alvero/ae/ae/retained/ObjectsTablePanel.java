/*
 * Shows the objects of one snapshot set as rows grouped by an abstract key type. Each row holds
 * the object count, the summed shallow size and, when the set is not partial, a retained size that
 * starts as an estimate and is replaced by exact values computed in the background. Subclasses
 * decide how an object id maps to its group, how rows are named, and whether the view is a flat
 * list or a tree that also attributes objects to the groups that refer to them. The inner model
 * builds the rows in one pass over the set and keeps them in a key-to-node map, which the refresh
 * step and the calculation start both read. The calculate button in the retained-size column
 * header starts batches on a separate thread; Stop, Continue and removal of the panel steer that
 * loop through a shared stop flag, and completed batches copy exact sizes into the rows on the
 * event thread.
 */
package com.alvero.ae.ae.retained;

import app.hash.IntList;

import com.alvero.NamedThread;
import com.alvero.actions.MenuFactory;
import com.alvero.actions.menu.ExpandMode;
import com.alvero.app.Session;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.refs.ObjectRef;
import com.alvero.snapshot.ObjectVisitor;
import com.alvero.snapshot.ParallelObjectCollector;
import com.alvero.snapshot.Snapshot;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.snapshot.model.GroupLeaf;
import com.alvero.snapshot.model.GroupTree;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.model.MemberGroup;
import com.alvero.snapshot.model.OwnerGroup;
import com.alvero.appcontext.SizeCalculator;
import com.alvero.snapshot.model.TreeGroup;
import com.alvero.ui.ActionAdapter;
import com.alvero.ui.ActionItem;
import com.alvero.ui.Anchor;
import com.alvero.ui.ButtonKind;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GroupSelection;
import com.alvero.ui.ObjectSelection;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.SelectionSupplier;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.action.ToolButton;
import com.alvero.ui.binding.Bindings;
import com.alvero.ui.binding.Keys;
import com.alvero.ui.browse.Browsable;
import com.alvero.ui.floating.FloatingPanel;
import com.alvero.ak.border.Side;
import com.alvero.ui.look.styles.UiStyles;
import com.alvero.ui.memory.NameComparator;
import com.alvero.ui.memory.TreeNode;
import com.alvero.ui.memory.TreeTableModel;
import com.alvero.allocation.RetainedSizeCalculator;
import com.alvero.ui.memory.groups.SortableGroup;
import com.alvero.ui.scope.ScopePanel;
import com.alvero.ui.table.BaseQuery;
import com.alvero.ui.table.Column;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ui.table.TableBuilder;
import com.alvero.ui.table.TablePanel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.ConfigKey;
import com.alvero.util.EdtUtils;
import com.alvero.util.Utils;
import com.alvero.util2.log.Log;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ObjectsTablePanel<GR extends SortableGroup> extends JPanel implements Browsable<TreeNode> {
    @NotNull private final Session session;
    @NotNull private final Snapshot heap;
    @NotNull protected final HeapMemory heapAccess;
    /**
     * Row model; its itemsByKey map is rebuilt on each root build, and refreshTable and
     * startCalculation find the nodes to update there.
     */
    @NotNull private final ItemTreeModel model;
    @NotNull protected final ActionGroup<TreeNode> table;
    /**
     * Null whenever exact sizes are disabled. Every path that calls it is reached only after an
     * exactSizesEnabled check, or through the header button that exists only in that case.
     */
    private final RetainedSizeCalculator<GR> sizeCalculator;
    /**
     * Stop flag for the batch loop. The Stop button and removeNotify set it, each calculation
     * start clears it, and it is checked before every new batch is submitted, so batches already
     * running still finish.
     */
    private boolean calculationStopped;
    /**
     * Total retained size of the whole query; it caps the magnitude of estimated row sizes and is
     * the total given to the retained-size renderer.
     */
    private final long sizeCutoff;
    /**
     * Floating panel placed in the header of column 3. It first holds the calculate button, then
     * the Continue and Stop buttons, and it is hidden once nothing is left to calculate.
     */
    private final FloatingPanel<JComponent> progressPanel;
    /**
     * Fixed at construction from exactSizesSupported(); it decides whether the retained-size
     * column, the calculator and the header panel exist at all.
     */
    private final boolean exactSizesEnabled;
    private ActionListener continueListener;
    private ActionListener stopListener;
    private final ActionListener calculateListener;
    /**
     * Becomes true the first time refreshTable forces the retained-size sort, so later refreshes
     * keep whatever sort column the user picked.
     */
    private boolean sorted;
    @NotNull protected final IdSet query;
    /**
     * Turns the selected node into a group selection for popup menus and the selection binding.
     */
    @NotNull private final SelectionSupplier<TreeNode> popupSupplier;

    /**
     * Limits for interactive calculation, read from configuration. A run stops submitting batches
     * only after it has done at least this many entries and has also spent at least this many
     * milliseconds.
     */
    private static final int exactRetainedSizeMinCount = ConfigKey.getInt("exact.retained.size.min.count", 10);
    private static final int exactRetainedSizeMinMs = ConfigKey.getInt("exact.retained.size.min.ms", 5000);
    /**
     * Export limits default to 0, which makes calculateExportedSizes skip the calculation.
     */
    private static final int exportExactRetainedSizeMinCount = ConfigKey.getInt("export.exact.retained.size.min.count", 0);
    private static final int exportExactRetainedSizeMinMs = ConfigKey.getInt("export.exact.retained.size.min.ms", 0);

    /**
     * Read once by the constructor; the default enables exact sizes only for a set that is not
     * partial.
     */
    protected boolean exactSizesSupported() {return !query.isPartial();}

    /**
     * Called once from the constructor, and only when exact sizes are enabled.
     */
    protected abstract RetainedSizeCalculator<GR> createSizeCalculator(@NotNull IdSet query);

    /**
     * Maps an object id of the query to the group it is counted under; it is called for every
     * object when rows are built and when a selection marks its objects.
     */
    @NotNull
    protected abstract GR getItemAt(int objectId);

    /**
     * In tree mode only nodes for which this returns true become top-level rows; the default
     * accepts only the root of the query's group tree, compared by identity.
     */
    protected boolean isRootItem(GR key) {
        return key == query.getGroupTree().getRoot();
    }

    /**
     * Switches to tree mode: a tree table with root handles, a popup menu that expands the
     * selection, roots limited by isRootItem, objects also attributed to their referrer groups,
     * and the model filter applied to rows.
     */
    protected boolean includesInbound() {return false;}

    /**
     * Must be overridden when includesInbound returns true, since row building and selection
     * marking call it only in that mode; the default throws.
     */
    protected GR[] getReferrers(@NotNull GR key) {
        throw new UnsupportedOperationException();
    }

    protected abstract List<? extends ActionItem> getMenuItems();

    @Nullable
    protected abstract ObjectRef toReference(GR key);

    @NotNull
    protected abstract String getItemName(GR key);

    @NotNull
    protected abstract String getItemDescription(GR key);

    /**
     * Receives the model's columns after the standard ones have been added.
     */
    protected abstract void configureColumns(@NotNull ColumnSet<TreeNode> table);

    public ObjectsTablePanel(
            @NotNull Session session,
            @NotNull String title,
            @NotNull Snapshot heap,
            @NotNull IdSet query,
            @NotNull String pinId,
            @NotNull ScopePanel scopePanel
    ) {
        // GridBagLayout is needed by the GridConstraints used to add the table panel.
        super(new GridBagLayout());
        // An empty set is logged with a stack trace, but the panel is still built.
        if (query.isEmpty()) {
            Log.error("empty set", new Exception());
        }

        this.session = session;
        this.heap = heap;
        this.heapAccess = heap.getHeapMemory();
        this.query = query;
        this.exactSizesEnabled = exactSizesSupported();
        sizeCalculator = exactSizesEnabled
                ? createSizeCalculator(query)
                : null;
        // Computed before the model is created, because the model's retained-size renderer reads
        // it as its total.
        sizeCutoff = heapAccess.getSizeCalculator().getTotalRetainedSize(query);
        model = new ItemTreeModel(title);
        // The same flag goes to the table builder and the popup menu, so both agree with the
        // model's tree mode.
        final boolean treeView = includesInbound();
        // Table state is persisted in the session preferences under pinId.
        table = new TableBuilder<TreeNode>()
                .setModel(model)
                .setEmptyText("No class matches the specified pattern")
                .setScopePanel(scopePanel)
                .withFilter()
                .persistState(session.getPreferences(), pinId)
                .setTreeMode(treeView)
                .setRootHandles(treeView)
                .build();
        add(
                new TablePanel(table),
                new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH)
        );
        // In a tree view the menu expands the selected node; in a flat list it does not expand.
        PopupMenus.install(
                table,
                treeView
                        ? MenuFactory.createMenuWithActions(session, ExpandMode.EXPAND_SELECTED)
                        : MenuFactory.createMenuWithActions(session, ExpandMode.NO_EXPAND_FOR_A_LIST)
        );

        // Column 3 is the retained-size column, the one whose header gets the progress panel
        // below; without it the table sorts descending by column 2. refreshTable(false) first
        // copies any exact sizes the calculator already has into the rows.
        if (exactSizesEnabled) {
            refreshTable(false);
            table.sortBy(3, SortOrder.DESC);
        } else {
            table.sortBy(2, SortOrder.DESC);
        }

        ProfilingSettings profilingSettings = session.getProfilingSettings();
        // Layout of the floating panel: bottom side, fixed offset, 62% of the width, no inset.
        final FloatingPanel<JComponent> progress = new FloatingPanel<>(null);
        progress.setStyle(UiStyles.PANEL_STYLE);
        progress.setSide(Side.BOTTOM);
        progress.setMode(FloatingPanel.DEFAULT_MODE);
        progress.setOffset(19);
        progress.setRelativeWidth(0.62);
        progress.setInset(0);
        ToolButton calculateButton = new ToolButton(
                "Calculate exact retained sizes",
                profilingSettings.runIcon,
                "Calculate exact retained sizes for entries with biggest estimated retained size",
                null
        ) {
            @Override
            protected ButtonKind getKind() {
                return ButtonKind.TOOLBAR;
            }
        };
        // Clicking calculate replaces the button with a panel of Continue and Stop buttons and
        // starts the first run. The listeners are created on each click and close over these
        // buttons.
        calculateListener = e_1 -> {
            final JPanel jp = SwingUtils.createPanel(new GridBagLayout());
            progress.setContent(jp);

            final ToolButton stop = new ToolButton("Stop", profilingSettings.stopIcon, "Stop calculation", null) {
                @Override
                protected ButtonKind getKind() {
                    return ButtonKind.TOOLBAR;
                }
            };

            final ToolButton continueCalc = new ToolButton(
                    "Continue calculation",
                    profilingSettings.runIcon,
                    "Calculate exact retained sizes for remaining entries with biggest estimated retained size",
                    null
            ) {
                @Override
                protected ButtonKind getKind() {
                    return ButtonKind.TOOLBAR;
                }
            };

            // Continue starts another run with the same limits, picking up whatever the calculator
            // still reports as remaining.
            continueListener = e1 -> {
                startCalculation(continueCalc, stop);
            };
            continueCalc.setAction(new ActionAdapter(continueListener));

            // Stop only sets the flag and disables both buttons; the worker's finally block
            // re-enables Continue once the running batches end.
            stopListener = e_11 -> {
                calculationStopped = true;
                continueCalc.setEnabled(false);
                stop.setEnabled(false);
            };

            stop.setAction(new ActionAdapter(stopListener));

            jp.add(continueCalc, new GridConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.EAST, Fill.NONE, new Insets(0, 0, 0, 10)));
            jp.add(stop, new GridConstraints(1, 2, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE));

            progress.setContent(jp);

            // startCalculation disables Continue and enables Stop before the worker thread starts.
            startCalculation(continueCalc, stop);
        };
        calculateButton.setAction(new ActionAdapter(calculateListener));
        progress.setContent(calculateButton);
        progressPanel = progress;

        // The panel is attached only when the retained-size column exists.
        if (exactSizesEnabled) {
            table.getHeader().setColumnComponent(progressPanel, 3);
        }

        popupSupplier = new SelectionSupplier<TreeNode>(table) {
            protected ObjectSelection createGroupSelection(@NotNull TreeNode value) {
                GR key = getKey(value);
                return new GroupSelection() {
                    @Override
                    public String getName() {
                        return getItemName(key);
                    }

                    @Override
                    public String getDescription() {
                        return ObjectsTablePanel.this.getItemDescription(key);
                    }

                    // Visits every object of the query and marks those whose own group is the key.
                    // In tree mode it also marks objects whose group lists the key among its
                    // referrers, matching how buildRootItems attributed them. The result is then
                    // restricted to the query.
                    @Override
                    public void markObjects(@NotNull IdSet out) {
                        boolean inbound = includesInbound();
                        new ObjectVisitor(){
                            @Override
                            protected boolean visitObject(int id) {
                                GR key_ = getItemAt(id);
                                if (key_.equals(key)) {
                                    out.mark(id);
                                } else if (inbound) {
                                    GR[] referrers = getReferrers(key_);
                                    if (ArrayUtils.contains(referrers, key)) {
                                        out.mark(id);
                                    }
                                }
                                return true;
                            }
                        }.iterate(query);
                        out.restrictTo(query);
                    }

                    // Marks the same objects as markObjects, but ids already marked in used are
                    // skipped before their group is looked up.
                    @Override
                    public void markObjectsExcept(@NotNull IdSet out, @NotNull IdSet used) {
                        boolean inbound = includesInbound();
                        new ObjectVisitor(){
                            @Override
                            protected boolean visitObject(int id) {
                                if (used.isMarked(id)) return true;
                                GR key_ = getItemAt(id);
                                if (key_.equals(key)) {
                                    out.mark(id);
                                } else if (inbound) {
                                    GR[] referrers = getReferrers(key_);
                                    if (ArrayUtils.contains(referrers, key)) {
                                        out.mark(id);
                                    }
                                }
                                return true;
                            }
                        }.iterate(query);
                        out.restrictTo(query);
                    }
                };
            }

            @Override
            protected ObjectSelection createSelection(@NotNull Object value) {
                return createGroupSelection((TreeNode) value);
            }
        };

        // Publishes the selected reference, menu actions, current selection and object set under
        // binding keys, each as a supplier evaluated on request.
        Bindings.register(this, Keys.SELECTED_REFERENCE, this::getSelectedReference);
        Bindings.register(this, Keys.ACTIONS, this::getActions);
        Bindings.register(this, Keys.SELECTION, this::getPopupMenu);
        Bindings.register(this, Keys.OBJECT_SET, this::getQuery);
    }

    @Override
    @NotNull
    public JComponent asComponent() {
        return this;
    }

    @Override
    @NotNull
    public ActionGroup<TreeNode> getTable() {
        return table;
    }

    /**
     * Setting the flag here makes a running batch loop stop submitting work once the panel leaves
     * its hierarchy.
     */
    @Override
    public void removeNotify() {
        calculationStopped = true;
        super.removeNotify();
    }

    /**
     * Orders nodes by the absolute value of retainedSize, because negative values carry estimates.
     * For example, in a descending sort 300 sorts above -200, and -400 sorts above 300.
     */
    public static final class RetainedSizeComparator extends NodeComparator {
        @Override
        public int compareNodes(TreeNode m1, TreeNode m2) {
            final long rs1 = m1.retainedSize;
            final long rs2 = m2.retainedSize;
            if (rs1 == rs2) {
                return 0;
            } else {
                // Dropping the sign puts exact and estimated sizes on one scale.
                final long abs1 = Math.abs(rs1);
                final long abs2 = Math.abs(rs2);
                if (abs1 == abs2) {
                    // an exact size goes before an estimate of the same value
                    return rs1 < 0 ? 1 : -1;
                } else {
                    return Utils.compare(abs1, abs2);
                }
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareNodes((TreeNode) o1, (TreeNode) o2);
        }
    }

    /**
     * Prepares and launches one calculation run. In tree mode it first collects the keys of rows
     * that still lack an exact size and that the table filter accepts and shows; in list mode the
     * set stays empty. The set is passed to every calculateNext call of the run.
     */
    private void startCalculation(
            final ToolButton continueCalc,
            final ToolButton stopButton
    ) {
        calculationStopped = false;
        continueCalc.setEnabled(false);
        stopButton.setEnabled(true);
        final HashSet<GR> toCalculate = new HashSet<>();
        if (includesInbound()) {
            for (Map.Entry<GR, TreeNode> entry : model.itemsByKey.entrySet()) {
                TreeNode item = entry.getValue();
                // A positive retainedSize is already exact, so the row is skipped.
                if (item.retainedSize > 0) continue;
                final GR key = entry.getKey();

                final BaseQuery query = table.getFilter();
                if (!query.accepts(item)) {
                    continue;
                }
                // The filter may resolve to a different node, and the visibility check is made on
                // that resolved node.
                item = (TreeNode) query.resolve(item);
                if (!table.isShown(item)) continue;

                toCalculate.add(key);
            }
        }
        // Runs on its own thread so the batches do not block the event thread; the thread name
        // includes this panel's hash code.
        new NamedThread("YJP-BiggestFinder-" + hashCode()) {
            @Override
            public void run() {
                try {
                    model.calculateWithDefaults(toCalculate);
                } finally {
                    // Runs even if the calculation throws, so the buttons are always restored:
                    // Stop off, Continue on.
                    stopButton.setEnabled(false);
                    continueCalc.setEnabled(true);
                    // When nothing is left, the panel is hidden and a final refresh on the event
                    // thread copies the last exact sizes and forces the retained-size sort if that
                    // has not happened yet.
                    if (sizeCalculator.getRemainingCount(includesInbound()) == 0) {
                        progressPanel.setVisible(false);
                        EdtUtils.invokeLater(() -> {
                            refreshTable(true);
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Export runs with its own limits. For example, a time limit of 2000 with a count of 0 runs
     * batches until 2000 ms have passed, while a count of 50 with a time of 0 stops submitting
     * once 50 entries are done. Returns this for chaining.
     */
    @NotNull
    public ObjectsTablePanel<GR> calculateExportedSizes() {
        // Both limits default to 0, and then export skips the calculation completely. A positive
        // value runs it synchronously on the calling thread when exact sizes are enabled.
        final int ms = exportExactRetainedSizeMinMs;
        final int number = exportExactRetainedSizeMinCount;
        if (exactSizesEnabled && (ms > 0 || number > 0)) {
            // The set handed to calculateNext is empty here, as in list mode.
            final HashSet<GR> set = new HashSet<>();
            model.calculateInBatches(set, ms, number);
            // refreshTable(true) sorts by retained size if that sort has not been forced before.
            refreshTable(true);
        }
        return this;
    }

    /**
     * Tree-table model over the panel's groups. It builds the columns, computes the rows from the
     * query, serves children from the group tree or from owner members, and drives the batch
     * calculation.
     */
    private final class ItemTreeModel extends TreeTableModel {
        /**
         * Filled only by buildRootItems, which clears it first; it holds every group node,
         * including those that are not roots.
         */
        private final HashMap<GR, TreeNode> itemsByKey = new HashMap<>();

        public ItemTreeModel(@NotNull String title) {
            super(null);
            final ObjectCountRenderer objectsRenderer = new ObjectCountRenderer();
            // Renderer totals: the object count and shallow size of the whole query, and
            // sizeCutoff for retained size.
            objectsRenderer.setTotalCount(query.getCount());
            final ShallowSizeRenderer shallowRenderer = new ShallowSizeRenderer();
            shallowRenderer.setTotalSize(heapAccess.getSizeCalculator().getTotalShallowSize(query));
            // Negative retainedSize values are shown with an approximately-equal sign and their
            // absolute value, so -1500 is drawn as 1500 with that sign in front.
            final RetainedSizeRenderer retainedRenderer = new RetainedSizeRenderer() {
                protected void renderSize(@NotNull TreeNode m) {
                    final long n = m.retainedSize;
                    // negative sizes are estimates
                    if (n < 0) {
                        appendText("\u2248 ");
                    }
                    appendSize(Math.abs(n));
                    applyStyle(sizeStyle);
                }

                @Override
                protected void renderValue(@NotNull Object value) {
                    renderSize((TreeNode) value);
                }
            };
            retainedRenderer.setTotalSize(sizeCutoff);
            // The name renderer's flag is the opposite of tree mode.
            addColumn(new Column<TreeNode>(title, new NameComparator(), new GroupNameRenderer(session.getProfilingSettings(), !includesInbound(), heapAccess)));
            addSecondaryColumn(new Column<>("Objects", new ObjectCountComparator(), objectsRenderer, "Number of objects"));
            addColumn(new Column<TreeNode>("Shallow Size", new ShallowSizeComparator(), shallowRenderer, "Shallow size of objects (in bytes)"));
            if (exactSizesEnabled) {
                addColumn(new Column<TreeNode>("Retained Size", new RetainedSizeComparator(), retainedRenderer, "Retained size of objects (in bytes)"));
            }
            configureColumns(getColumns());
        }

        /**
         * In tree mode rows go through the base model's value filter; the flat list accepts every
         * row. The call goes to super.acceptsValue, so it does not loop back through the override
         * below.
         */
        protected boolean acceptsItem(@NotNull TreeNode m) {
            if (includesInbound()) {
                return super.acceptsValue(m);
            }
            return true;
        }

        /**
         * Rebuilds all rows in one pass over the query. Each collector state gets its own
         * accumulator, the accumulators are merged into the first, and in tree mode each group's
         * shallow size is then recomputed from the ids attributed to it. Nodes are stored in
         * itemsByKey; in tree mode only root keys are returned, and the rest are reached through
         * getChildrenOf.
         */
        @NotNull
        protected TreeNode[] buildRootItems() {
            itemsByKey.clear();

            final boolean isTree = includesInbound();
            final ArrayList<SizeAccumulator> sizeAccumulators =
                    Checks.notNull(
                            new ParallelObjectCollector() {
                                protected boolean accumulate(
                                        int id,
                                        @NotNull SizeAccumulator coll
                                ) {
                                    final GR key = getItemAt(id);
                                    // Every object adds 1 to its group's count and adds its
                                    // shallow size to the group's total.
                                    coll.addStats(key, 1, heapAccess.getShallowSize(id));
                                    // In tree mode the object's id is also recorded under each
                                    // referrer group of its own group, and addObjectId raises that
                                    // referrer group's count by one per id.
                                    if (isTree) {
                                        final GR[] referrers = getReferrers(key);
                                        for (GR r : referrers) {
                                            coll.addObjectId(r, id);
                                        }
                                    }

                                    return true;
                                }

                                @NotNull
                                protected SizeAccumulator createAccumulator() {
                                    return new SizeAccumulator();
                                }

                                @Override
                                protected boolean visitObject(int id, @NotNull Object coll) {
                                    return accumulate(id, (SizeAccumulator) coll);
                                }

                                @NotNull
                                @Override
                                protected Object createState() {
                                    return createAccumulator();
                                }
                            }.collect(query)
                    );
            // Merges into the first accumulator by summing counts and sizes and concatenating id
            // lists. addObjectIds leaves count alone because addStats has already added it.
            final SizeAccumulator m1 = sizeAccumulators.getFirst();
            for (SizeAccumulator m2 : sizeAccumulators) {
                if (m2 == m1) continue;
                for (Map.Entry<GR, SizeEntry> e : m2.statsByKey.entrySet()) {
                    final GR key = e.getKey();
                    final SizeEntry c2 = e.getValue();
                    m1.addStats(key, c2.count, c2.mySize);
                    if (isTree) m1.addObjectIds(key, c2.objectIds);
                }
            }
            // For each group holding attributed ids, mySize is replaced by the total shallow size
            // of those ids taken as a set, so an id attributed twice is counted once; count is not
            // changed. One IdSet is reused across groups and closed afterwards.
            if (isTree) {
                try (final IdSet buf = heapAccess.createIdSet()) {
                    final SizeCalculator calculator = heapAccess.getSizeCalculator();
                    for (Map.Entry<GR, SizeEntry> entry : m1.statsByKey.entrySet()) {
                        final GR key = entry.getKey();
                        final SizeEntry value = entry.getValue();
                        final IntList ids = value.objectIds;
                        if (ids == null) continue;
                        buf.clear();
                        for (int i = 0; i < ids.size(); i++) {
                            buf.mark(ids.get(i));
                        }
                        SizeEntry m = m1.getOrCreateStats(key);
                        // This overwrites the summed shallow size of the group's own objects
                        // collected earlier.
                        m.mySize = calculator.getTotalShallowSize(buf);
                    }
                }
            }
            // The hook receives a copy of all group keys found in this pass, before any nodes are
            // built.
            onExactSizesCalculated(m1.getKeys());
            final ArrayList<TreeNode> items = new ArrayList<>(m1.statsByKey.size());
            for (Map.Entry<GR, SizeEntry> entry : m1.statsByKey.entrySet()) {
                final GR key = entry.getKey();
                SizeEntry value = entry.getValue();
                final int count = value.count;
                final long mySize = value.mySize;
                // Negative values are clamped to at least -sizeCutoff: with sizeCutoff 1000, a
                // value of -1500 becomes -1000, while positive exact sizes pass unchanged. Without
                // a calculator every row gets -1.
                final long retainedSize = sizeCalculator != null
                        ? Math.max(sizeCalculator.getRetainedSize(key), -sizeCutoff)
                        : -1;
                TreeNode item = new TreeNode(key, count, mySize, retainedSize, -1, -1L);
                itemsByKey.put(key, item);
                // In tree mode, nodes that are not roots are kept only in itemsByKey.
                if (isTree) {
                    if (ObjectsTablePanel.this.isRootItem(key)) {
                        items.add(item);
                    }
                } else {
                    items.add(item);
                }
            }
            TreeNode[] roots = TreeNode.toArray(items);
            if (roots == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return roots;
        }

        /**
         * Children come only from the row map, so groups with no objects in the query are skipped.
         * A TreeGroup lists its leaves before its subgroups, an OwnerGroup lists its members from
         * heap memory, and any other key has no children.
         */
        @NotNull
        protected TreeNode[] getChildrenOf(@NotNull TreeNode parent) {
            final GR key = getKey(parent);
            if (key instanceof TreeGroup) {
                final ArrayList<TreeNode> children = new ArrayList<>();
                final TreeGroup r1 = (TreeGroup) key;
                final GroupTree rd = query.getGroupTree();
                for (GroupLeaf r2 : rd.getLeaves(r1)) {
                    TreeNode m1 = itemsByKey.get(r2);
                    if (m1 != null) children.add(m1);
                }
                for (TreeGroup r2 : rd.getSubgroups(r1)) {
                    TreeNode m1 = itemsByKey.get(r2);
                    if (m1 != null) children.add(m1);
                }
                TreeNode[] result = TreeNode.toArray(children);
                if (result != null) {
                    return result;
                }
            } else if (key instanceof OwnerGroup) {
                final ArrayList<TreeNode> children = new ArrayList<>();
                for (MemberGroup f : heapAccess.getMembers((OwnerGroup) key)) {
                    TreeNode m1 = itemsByKey.get(f);
                    if (m1 != null) children.add(m1);
                }
                TreeNode[] result = TreeNode.toArray(children);
                if (result != null) {
                    return result;
                }
            } else {
                TreeNode[] empty = TreeNode.EMPTY_ARRAY;
                if (empty != null) {
                    return empty;
                }
            }
            throw new IllegalStateException("Method must not return null");
        }

        /**
         * Routes the base model's filter check to acceptsItem.
         */
        @Override
        protected boolean acceptsValue(@NotNull Object value) {
            return acceptsItem((TreeNode) value);
        }

        @Override
        @NotNull
        protected Object[] getChildren(@NotNull Object parent) {
            Object[] children = getChildrenOf((TreeNode) parent);
            if (children == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return children;
        }

        @Override
        @NotNull
        protected Object[] getRootValues() {
            Object[] roots = buildRootItems();
            if (roots == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return roots;
        }

        /**
         * Interactive runs use the configured limits, by default 10 entries and 5000 ms.
         */
        public void calculateWithDefaults(@NotNull HashSet<GR> outToCalc) {
            calculateInBatches(
                    outToCalc,
                    exactRetainedSizeMinMs,
                    exactRetainedSizeMinCount
            );
        }

        /**
         * Keeps up to Workers.MAX_TASKS calculateNext batches running on a BatchRunner. It stops
         * submitting when the calculator has nothing left, the stop flag is set, the heap is
         * disposed, or both limits are met, then waits for running batches to finish before
         * returning. Each pass in which batches completed schedules a refresh on the event thread.
         */
        public void calculateInBatches(
                @NotNull HashSet<GR> outToCalc,
                final int exactRetainedSizeMinMs,
                final int exactRetainedSizeMinCount
        ) {
            boolean treeView = includesInbound();
            // Count remaining at the start of the run; total - left is the number of entries done
            // during this run.
            final int total = sizeCalculator.getRemainingCount(treeView);
            long startTime = System.currentTimeMillis();
            BatchRunner batch = new BatchRunner();
            for (; ; ) {
                boolean hasResult = batch.takeCompletedCount() != 0;
                boolean hasEnoughBatches = false;
                // Submits batches until the runner is full or a stop condition holds. Both limits
                // must be reached: with 5000 and 10, a run that has done 7 entries after 6 seconds
                // keeps going, and so does one that has done 50 after 3 seconds.
                L:
                while (batch.getRunningCount() < Workers.MAX_TASKS) {
                    final int left = sizeCalculator.getRemainingCount(treeView);
                    if (left == 0
                            || calculationStopped
                            || heap.isDisposed()
                            || (System.currentTimeMillis() - startTime >= exactRetainedSizeMinMs
                            && total - left >= exactRetainedSizeMinCount)
                    ) {
                        hasEnoughBatches = false;
                        break L;
                    }
                    batch.submit(
                            () -> sizeCalculator.calculateNext(treeView, outToCalc)
                    );
                    hasEnoughBatches = true;
                }
                // The pass ended on a stop condition or found the runner already full. The method
                // returns once no batch is running; otherwise it sleeps 500 ms before polling
                // again.
                if (!hasEnoughBatches) {
                    if (batch.getRunningCount() == 0) {
                        break;
                    }
                    Utils.sleep(500);
                }
                // Uses invokeLater because the table must be updated on the event thread.
                if (hasResult) {
                    EdtUtils.invokeLater(
                            () -> refreshTable(true)
                    );
                }
            }
        }
    }

    /**
     * Copies exact sizes from the calculator into rows whose retainedSize is not yet positive. It
     * then re-sorts by retained size if the table already sorts by column 3, or once when
     * updateSortedTable asks for it; otherwise it only repaints. Callers reach it only with exact
     * sizes enabled, because it uses the calculator directly.
     */
    private void refreshTable(boolean updateSortedTable) {
        for (Map.Entry<GR, TreeNode> entry : model.itemsByKey.entrySet()) {
            final TreeNode m1 = entry.getValue();
            if (m1.retainedSize > 0) continue;
            final GR key = entry.getKey();
            final long rs = sizeCalculator.getRetainedSize(key);
            // A result that is not positive leaves the row's estimate in place.
            if (rs > 0) m1.retainedSize = rs;
        }
        if (table.getSortColumn() == 3
                || (updateSortedTable && !sorted)
        ) {
            sorted = true;
            Checks.assertTrue(exactSizesEnabled);
            table.sortBy(3, SortOrder.DESC);
        } else {
            table.repaint();
        }
    }

    @Nullable
    private ObjectSelection getPopupMenu() {
        return popupSupplier.getSelection();
    }

    /**
     * Null when nothing is selected; otherwise the subclass maps the selected node's key to a
     * reference.
     */
    @Nullable
    private ObjectRef getSelectedReference() {
        TreeNode item = getSelectedItem();
        return item != null
                ? toReference(getKey(item))
                : null;
    }

    @NotNull
    private List<? extends ActionItem> getActions() {
        final List<? extends ActionItem> actions = getMenuItems();
        if (actions == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return actions;
    }

    @NotNull
    private IdSet getQuery() {
        if (query == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return query;
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    protected void onExactSizesCalculated(HashSet<GR> items) {
    }

    /**
     * Per-group totals during row building. objectIds is filled only in tree mode and holds the
     * ids attributed from the groups that list this one as a referrer.
     */
    private static class SizeEntry {
        int count;
        long mySize;
        @Nullable IntList objectIds;
    }

    /**
     * createAccumulator makes one for each collector state, and all of them are merged once
     * collection ends.
     */
    private class SizeAccumulator {
        final HashMap<GR, SizeEntry> statsByKey = new HashMap<>();

        @NotNull
        private SizeEntry getOrCreateStats(@NotNull GR key) {
            SizeEntry stats = statsByKey.computeIfAbsent(key, k -> new SizeEntry());
            if (stats == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return stats;
        }

        public void addStats(@NotNull GR key, int count, long mySize) {
            final SizeEntry e = getOrCreateStats(key);
            e.count += count;
            e.mySize += mySize;
        }

        /**
         * Counts the id as one more object of the group and creates the id list on first use.
         */
        public void addObjectId(@NotNull GR key, int id) {
            final SizeEntry e = getOrCreateStats(key);
            e.count++;
            if (e.objectIds == null) e.objectIds = new IntList();
            e.objectIds.add(id);
        }

        /**
         * A null list is ignored. Otherwise the entry takes the given list itself when it has
         * none, or appends to its own.
         */
        public void addObjectIds(@NotNull GR key, @Nullable IntList ids) {
            if (ids == null) return;
            final SizeEntry e = getOrCreateStats(key);
            if (e.objectIds == null) {
                e.objectIds = ids;
            } else {
                e.objectIds.addAll(ids);
            }
        }

        /**
         * Returns a new set, so callers may change it without touching the map.
         */
        @NotNull
        public HashSet<GR> getKeys() {
            return new HashSet<>(statsByKey.keySet());
        }
    }

    private TreeNode getSelectedItem() {
        return table.getSelectedValue();
    }

    /**
     * Casts the node's key to GR unchecked and rejects a null node or a null key.
     */
    @NotNull
    final GR getKey(@NotNull TreeNode treeNode) {
        if (treeNode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        @SuppressWarnings("unchecked") final GR key = (GR) treeNode.key;
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
