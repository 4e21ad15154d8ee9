/*
 * Builds a panel that splits the selected heap objects into four reachability groups: strong, weak
 * or soft, finalizer and unreachable. The table shows one row per group with its object count,
 * shallow size and retained size, each set against totals for the whole selection. The inner model
 * builds those rows once, on first request, measures each group on the shared thread pool and
 * keeps the result. Each row's key is a ScopeGroup, which the description column, the empty-group
 * filter and the selection details all read back.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.actions.ExpandNodeAction.ExpandMode;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.BooleanPreference;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SelectionDetails;
import com.alvero.ui.SelectionProvider;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TreeMenuBinder;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.inspect.ClassRowNode;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ui.tree.TreeScrollPane;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tabs.TreeDataSource;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ReachabilityPanel extends JPanel implements TreeDataSource<ObjectRow> {
    public static final boolean ENABLED = true;

    private final @NotNull BooleanPreference showEmpty;
    private final @NotNull Heap heap;
    private final @NotNull ActionGroup<ObjectRow> table;
    private final @NotNull MemPartMarker selection;
    private final @NotNull SelectionProvider<ObjectRow> selectionProvider;

    public ReachabilityPanel(final @NotNull ServiceComponent s,
                             final @NotNull Heap heap,
                             final @NotNull MemPartMarker selection) {
        super(new GridBagLayout());
        final var r = s.getRegistry();
        // Stored in the registry and defaults to true, so empty groups are listed until the user
        // clears the checkbox.
        showEmpty = new BooleanPreference(r, "reachability-scope.show-empty", true);
        this.heap = heap;
        this.selection = selection;
        final var model = new ScopeRowsModel();
        table = new TreeTableBuilder<ObjectRow>()
                .from(model)
                .setName("No objects to show")
                .setStyleName("Reachability scope")
                .expand()
                .setSelectable(false)
                .setBundle(r, "reachability")
                .build();
        this.add(new TreeScrollPane(table), new GridConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
        // The checkbox appears only when the model has flagged an empty group; toggling it saves
        // the preference and refreshes the table, which reruns the row filter.
        if (model.hasEmptyScope) {
            this.add(CheckBoxBinder.bind(SwingUtils.createCheckBox("Show empty scopes{e}"), showEmpty, v -> table.refresh()),
                    new GridConstraints(0, 1, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(3, 5, 3, 0)));
        }
        TreeMenuBinder.install(table, MenuFactory.buildMenuWithExtras(s, ExpandMode.NO_EXPAND_FOR_A_LIST));
        // Turns the selected row into details for its group; an empty group yields null, so no
        // details are offered for it.
        selectionProvider = new SelectionProvider<>(table) {
            @Override
            protected SelectionDetails createDetails(final @NotNull ObjectRow row) {
                final var group = getGroup(row);
                if (group.objects.isEmpty()) {
                    return null;
                }
                return new SelectionDetails() {
                    @Override
                    public String getTitle() {
                        return group.kind.label;
                    }

                    @Override
                    public String getDescription() {
                        return group.kind.description;
                    }

                    @Override
                    public void addObjectsTo(@NotNull MemPartMarker target) {
                        // Merges the group's objects into the given marker as a set union.
                        target.union(group.objects);
                    }
                };
            }
        };
        // Each key is bound to a method reference, so its value is computed on every lookup rather
        // than once here.
        ActionContexts.register(this, MenuKeys.MESSAGES, this::getActions);
        ActionContexts.register(this, MenuKeys.SELECTION_DETAILS, this::getSelectionDetails);
        ActionContexts.register(this, MenuKeys.MARKER, this::getSelection);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return this;
    }

    @Override
    public @NotNull ActionGroup<ObjectRow> getTable() {
        return table;
    }

    public @NotNull ActionGroup<ObjectRow> getTreeModel() { return getTable(); }

    /**
     * Supplies the table's columns and rows; the rows are computed lazily in buildRows and cached
     * in rows.
     */
    private final class ScopeRowsModel extends ClassRowNode {
        private ObjectRow[] rows;
        boolean hasEmptyScope;

        public ScopeRowsModel() {
            // The filter reads the preference each time it runs, so a refresh after toggling hides
            // or shows empty groups without rebuilding the rows.
            super((var v) -> {
                if (showEmpty.get()) {
                    return true;
                } else {
                    var group = getGroup(v);
                    return !group.objects.isEmpty();
                }
            });
            // Totals over the whole selection, computed once here and given to the count and size
            // renderers as the totals each row is shown against; with 200 selected objects, every
            // group's count is set against 200.
            final var calc = heap.getSizeCalculator();
            final var count = selection.getCardinality();
            final var shallowTotal = calc.sizeOf(selection);
            final var retainedTotal = calc.sizeOfSelection(selection);
            final var cc = new CountColumn();
            cc.setCount(count);
            final var sc = new ShallowSizeColumn();
            sc.setShallowSize(shallowTotal);
            final var rc = new RetainedSizeColumn();
            rc.setRetainedSize(retainedTotal);
            addColumn(new TreeColumn<>("Description", new DescriptionComparator(), new DescriptionRenderer()));
            addSortedColumn(new TreeColumn<>("Objects", new ObjectsCountComparator(), cc, "Number of objects"));
            addColumn(new TreeColumn<>("Shallow Size", new ShallowSizeComparator(), sc, "Shallow size of objects (in bytes)"));
            addColumn(new TreeColumn<>("Retained Size", new RetainedSizeComparator(), rc, "Retained size of objects (in bytes)"));
        }

        protected @NotNull ObjectRow[] buildRows() {
            // Built only on the first call, and every later call returns the same array.
            if (rows == null) {
                final var strong = heap.createMarker();
                final var weakOrSoft = heap.createMarker();
                final var finalizable = heap.createMarker();
                final var unreachable = heap.createMarker();
                // split the selected objects by their reachability scope
                final var it = selection.iterator();
                while (it.advance()) {
                    final var idx = it.current();
                    switch (heap.getReachability(idx)) {
                        case STRONG -> strong.mark(idx);
                        case WEAK_OR_SOFT -> weakOrSoft.mark(idx);
                        case FINALIZER -> finalizable.mark(idx);
                        case UNREACHABLE -> unreachable.mark(idx);
                        // A level outside these four is treated as impossible and fails.
                        default -> Preconditions2.fail();
                    }
                }
                // Groups are listed in a fixed order, and awaitResults returns results in
                // submission order, so the rows come out in this same order.
                final var groups = new ArrayList<ScopeGroup>();
                groups.add(new ScopeGroup(ReachabilityLevel.STRONG, strong));
                groups.add(new ScopeGroup(ReachabilityLevel.WEAK_OR_SOFT, weakOrSoft));
                groups.add(new ScopeGroup(ReachabilityLevel.FINALIZER, finalizable));
                groups.add(new ScopeGroup(ReachabilityLevel.UNREACHABLE, unreachable));
                // sizes of each scope are computed in parallel
                final var pe = new ParallelExecutor<ObjectRow>();
                for (final var group : groups) {
                    // Each task reads only its own group's marker and gets its own size
                    // calculator, then builds a row from the group, its object count, its shallow
                    // size and its retained size.
                    pe.submitCallable(() -> {
                        final var sel = group.objects;
                        final var size = sel.getCardinality();
                        // Any empty group sets the flag, and no task clears it.
                        if (size == 0) {
                            hasEmptyScope = true;
                        }
                        final var calc = heap.getSizeCalculator();
                        return new ObjectRow(group, size, calc.sizeOf(sel), calc.sizeOfSelection(sel),
                                Long.MIN_VALUE, Long.MIN_VALUE);
                    });
                }
                // Blocks until all four tasks finish; if one fails, the exception propagates
                // before rows is assigned, so the next call builds the rows again.
                rows = ObjectRow.toArray(pe.awaitResults());
            }
            return rows;
        }

        @Override
        protected @NotNull Object[] newElementArray() {
            // Returns the cached rows, building them first if needed.
            return buildRows();
        }
    }

    /**
     * Orders rows by the declaration order of the ReachabilityLevel constants, after casting both
     * keys to ScopeGroup.
     */
    private static final class DescriptionComparator implements RowComparator {
        @Override
        public int compare(final ObjectRow a, final ObjectRow b) {
            final var i = (ScopeGroup) a.key;
            final var j = (ScopeGroup) b.key;
            return i.kind.compareTo(j.kind);
        }
    }

    private static final class DescriptionRenderer extends ElementBuilder<ObjectRow> {
        @Override
        protected final void configure(@NotNull ActionContext<? extends ObjectRow> c) {
            final var row = c.value;
            // A row whose key is not a ScopeGroup gets an empty cell.
            if (row.key instanceof ScopeGroup) {
                final var kind = getGroup(row).kind;
                appendIcon(kind.icon);
                appendGap(DpiScale.GAP);
                appendText(kind.description);
            }
        }
    }

    /**
     * Pairs a reachability level with the marker that holds the selected objects at that level,
     * and serves as each row's key.
     */
    private static final class ScopeGroup {
        final @NotNull ReachabilityLevel kind;
        final @NotNull MemPartMarker objects;

        public ScopeGroup(final @NotNull ReachabilityLevel kind, final @NotNull MemPartMarker objects) {
            this.kind = kind;
            this.objects = objects;
        }
    }

    @NotNull
    private List<MessageItem> getActions() {
        // Returns a single help topic describing this grouping.
        return List.of(new MessageItem(ActionResources.JavaProfilerTopics.reachability, "Group objects by reachability scope"));
    }

    private @Nullable SelectionDetails getSelectionDetails() {
        return selectionProvider.getSelectedDetails();
    }

    private @NotNull MemPartMarker getSelection() {
        return selection;
    }

    /**
     * Casts the row key, so a row keyed by anything other than a ScopeGroup throws
     * ClassCastException.
     */
    private static @NotNull ScopeGroup getGroup(final @NotNull ObjectRow row) {
        return (ScopeGroup)row.key;
    }
}
