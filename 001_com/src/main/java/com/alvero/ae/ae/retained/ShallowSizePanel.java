/*
 * Shows a heap selection split into fixed shallow-size ranges, one table row per range with object
 * count, shallow size and retained size. The SizeRangeGroups model fills an IdSet for each range
 * by visiting every id in the selection once, then builds each row's sizes from that set and
 * caches the rows. The same IdSets back the popup actions: a selected row exposes its ids as an
 * objects source. The panel publishes the grouping choice, that source and the whole selection
 * through data bindings. Footers show totals for the whole selection.
 */
package com.alvero.ae.ae.retained;

import com.alvero.actions.MenuFactory;
import com.alvero.actions.menu.ExpandPolicy;
import com.alvero.app.Session;
import com.alvero.contract.Assert;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.IdVisitor;
import com.alvero.appcontext.HeapMemory;
import com.alvero.appcontext.SizeCalculator;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.ui.Anchor;
import com.alvero.ui.ColoredCellRenderer;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GroupingChoice;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ObjectsSource;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SelectionObjectsSource;
import com.alvero.ui.TextStyle;
import com.alvero.ui.browse.Browsable;
import com.alvero.ui.data.Bindings;
import com.alvero.ui.data.DataKeys;
import com.alvero.ui.format.SizeFormat;
import com.alvero.ui.memory.GroupingModel;
import com.alvero.ui.memory.TreeNode;
import com.alvero.tree.model.CellValue;
import com.alvero.ui.table.TableBuilder;
import com.alvero.ui.table.TableColumn;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.ActionGroup;

import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ShallowSizePanel extends JPanel implements Browsable<TreeNode> {
    @NotNull
    private final HeapMemory heapHolder;
    @NotNull
    private final ActionGroup<TreeNode> objectTable;
    @NotNull
    private final IdSet selection;

    public ShallowSizePanel(@NotNull Session session, @NotNull HeapMemory heapHolder, @NotNull IdSet selection) {
        // GridBagLayout with the single scroll pane at cell 0,0, weighted 1.0 both ways and
        // filling both directions, lets the table fill the panel.
        super(new GridBagLayout());
        this.heapHolder = heapHolder;
        this.selection = selection;

        // The model is created here, so its constructor computes the footer totals while the panel
        // is being built; the settings key names where this table's settings are kept.
        objectTable = new TableBuilder<TreeNode>()
            .withModel(new SizeRangeGroups())
            .withEmptyText("No objects to show")
            .withTitle("Object distribution by shallow size")
            .asList()
            .withRootVisible(false)
            .withSettings(session.getSettings(), "objects_by_shallow_size")
            .build();
        add(new TableScrollPane(objectTable), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

        PopupMenus.install(objectTable, MenuFactory.createMenuWithActions(session, ExpandPolicy.NO_EXPAND_FOR_A_LIST));

        // The bindings receive method references, so each lookup calls these methods again when
        // the data is requested.
        Bindings.bind(this, DataKeys.GROUPING_CHOICES, this::createGroupChoices);
        Bindings.bind(this, DataKeys.OBJECTS_SOURCE, this::createShowObjectsAction);
        Bindings.bind(this, DataKeys.OBJECT_SET, this::getHeapSelection);
    }

    @Override
    @NotNull
    public JComponent getView() {
        return this;
    }

    @Override
    @NotNull
    public ActionGroup<TreeNode> getTable() {
        return objectTable;
    }

    @NotNull
    private List<GroupingChoice> createGroupChoices() {
        return List.of(new GroupingChoice(MenuIcons.SHALLOW_SIZE, "Group objects by shallow size"));
    }

    @Nullable
    private ObjectsSource createShowObjectsAction() {
        // Each selected table value is a TreeNode whose data is a SizeRange, which forNode relies
        // on.
        return new SelectionObjectsSource(objectTable) {
            @Override
            protected ObjectsSource createFor(@NotNull Object value) {
                return forNode((TreeNode) value);
            }

            protected ObjectsSource forNode(@NotNull TreeNode object) {
                final SizeRange range = rangeOf(object);
                // An empty range offers no objects source, so there is nothing to show for it.
                if (range.retainedSet.isEmpty())
                    return null;
                return new ObjectsSource() {
                    @Override
                    public String getTitle() {
                        return "Objects";
                    }

                    @Override
                    public String getDescription() {
                        // Uses the same range text as describe, for example both formatted bounds
                        // followed by "(excl.)" for a range with two bounds.
                        return "Object(s) with shallow size " + range.describe();
                    }

                    @Override
                    public void collect(@NotNull IdSet heapSelection) {
                        // Adds the range's ids to the caller's set rather than replacing its
                        // contents.
                        heapSelection.addAll(range.retainedSet);
                    }
                };
            }
        }.build();
    }

    @NotNull
    private IdSet getHeapSelection() {
        return selection;
    }

    @NotNull
    private static SizeRange rangeOf(@NotNull TreeNode node) {
        // Every node in this model carries a SizeRange as its data; any other node fails the cast.
        return (SizeRange) node.data;
    }

    private final class SizeRangeGroups extends GroupingModel {
        /**
         * Filled on first request and then reused, so later calls do not re-read the selection.
         */
        private TreeNode[] cachedRanges;

        public SizeRangeGroups() {
            // The predicate passed to the base model is true only for ranges holding at least one
            // object. It reads retainedSet, so it only reflects real contents after buildRanges
            // has filled the sets.
            super(element -> !rangeOf(element).retainedSet.isEmpty());
            SizeCalculator sizeCalc = heapHolder.getSizeCalculator();
            int count = selection.size();
            // Totals are computed once over the whole selection; the footers do not sum the rows.
            long totalSize = sizeCalc.shallowSize(selection);
            long retainedSize = sizeCalc.retainedSize(selection);

            ObjectCountFooter objects = new ObjectCountFooter();
            objects.setTotalCount(count);
            ShallowSizeFooter shallowSize = new ShallowSizeFooter();
            shallowSize.setTotalSize(totalSize);
            RetainedSizeFooter retained = new RetainedSizeFooter();
            retained.setTotalSize(retainedSize);
            // Ranges sort by lower bound, with the first range, which has none, counted as 0, so
            // ascending order runs from small to large objects.
            Comparator<TreeNode> comparator = Comparator.comparingLong(value -> ((SizeRange) value.data).getLowerBound());

            addColumn(new TableColumn<TreeNode>("Shallow Size Range (bytes)", comparator, new RangeSelectionListener()));
            addColumn(new TableColumn<TreeNode>("Objects", new ObjectCountComparator(), objects, "Number of objects"));
            addColumn(new TableColumn<TreeNode>("Shallow Size", new ShallowSizeComparator(), shallowSize, "Shallow size of objects (in bytes)"));
            addColumn(new TableColumn<TreeNode>("Retained Size", new RetainedSizeComparator(), retained, "Retained size of objects (in bytes)"));
        }

        @NotNull
        protected TreeNode[] buildRanges() {
            if (cachedRanges == null) {
                // Exclusive upper bounds of the ranges; one more open-ended range follows the last one
                int[] rangeSeparators = {32, 64, 128, 1024, 4 * 1024, 64 * 1024, 1024 * 1024};
                // Seven separators give eight ranges: the first has no lower bound and the last no
                // upper bound, as in [none,32), [32,64) up to [1048576,none).
                SizeRange[] ranges = new SizeRange[rangeSeparators.length + 1];
                for (int i = 0; i < rangeSeparators.length; i++)
                    ranges[i] = new SizeRange(i == 0 ? null : rangeSeparators[i - 1], rangeSeparators[i]);
                ranges[rangeSeparators.length] = new SizeRange(rangeSeparators[rangeSeparators.length - 1], null);

                new IdVisitor() {
                    @Override
                    protected boolean visit(int id) {
                        long size = heapHolder.getShallowSize(id);
                        for (SizeRange range : ranges) {
                            // The first range whose upper bound exceeds the size takes the id, so
                            // each object lands in exactly one range. For example, size 100 fails
                            // 32 and 64 and stops at [64,128), while size 32 goes to [32,64)
                            // because upper bounds are exclusive. The open last range catches
                            // everything from 1048576 bytes up.
                            if (range.upperBound == null || size < range.upperBound) {
                                range.retainedSet.mark(id);
                                break;
                            }
                        }
                        // Returning true keeps the visit going over the rest of the selection.
                        return true;
                    }
                }.visitAll(selection);

                TaskBatch<TreeNode> list = new TaskBatch<>();
                for (final SizeRange range : ranges) {
                    // Each range gets one task that counts its set and asks the size calculator
                    // for the set's shallow and retained size; runAll gathers the resulting nodes.
                    list.add(() -> {
                        final IdSet set = range.retainedSet;
                        int count = set.size();
                        SizeCalculator sizeCalc = heapHolder.getSizeCalculator();
                        return new TreeNode(range, count, sizeCalc.shallowSize(set), sizeCalc.retainedSize(set), Long.MIN_VALUE, Long.MIN_VALUE);
                    });
                }
                cachedRanges = TreeNode.toArray(list.runAll());
            }
            return cachedRanges;
        }

        @Override
        @NotNull
        protected Object[] getElements() {
            return buildRanges();
        }
    }

    private final class SizeRange {
        @Nullable
        final Integer lowerBound;
        @Nullable
        final Integer upperBound;
        @NotNull
        final IdSet retainedSet;

        public SizeRange(@Nullable Integer lowerBound, @Nullable Integer upperBound) {
            // At least one bound must be set; a range open at both ends is rejected.
            Assert.check(lowerBound != null || upperBound != null);
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            // Each range owns a fresh empty IdSet that buildRanges fills.
            this.retainedSet = heapHolder.newIdSet();
        }

        public long getLowerBound() {
            // A missing lower bound sorts as 0.
            return lowerBound == null ? 0L : lowerBound;
        }

        @NotNull
        public String describe() {
            StringBuilder builder = new StringBuilder();
            // There are three forms: with both bounds "low — high (excl.)", with no lower bound "<
            // high", and with no upper bound "≥ low".
            if (lowerBound != null && upperBound != null) {
                builder.append(SizeFormat.formatBytes(lowerBound)).append(" — ").append(SizeFormat.formatBytes(upperBound)).append(" (excl.)");
            } else if (lowerBound == null) {
                Assert.checkNotNull(upperBound);
                builder.append("< ").append(SizeFormat.formatBytes(upperBound));
            } else
                builder.append("≥ ").append(SizeFormat.formatBytes(lowerBound));
            return builder.toString();
        }

        public void appendTo(RangeSelectionListener listener) {
            // Mirrors describe, but writes into the cell renderer so "(excl.)" can be grayed. Both
            // methods must change together to keep the cell text and the popup description alike.
            if (lowerBound != null && upperBound != null) {
                listener.appendText(SizeFormat.formatBytes(lowerBound));
                listener.appendText(" — ");
                listener.appendText(SizeFormat.formatBytes(upperBound));
                listener.append(" (excl.)", TextStyle.GRAYED);
            } else if (lowerBound == null) {
                Assert.checkNotNull(upperBound);
                listener.appendText("< ");
                listener.appendText(SizeFormat.formatBytes(upperBound));
            } else {
                listener.appendText("≥ ");
                listener.appendText(SizeFormat.formatBytes(lowerBound));
            }
        }
    }

    private static final class RangeSelectionListener extends ColoredCellRenderer<TreeNode> {
        @Override
        protected void appendValue(@NotNull CellValue<? extends TreeNode> value) {
            // Reads the row's SizeRange and lets it write its own text into this renderer.
            ShallowSizePanel.rangeOf(value.value).appendTo(this);
        }
    }
}
