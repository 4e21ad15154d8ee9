/*
 * Shows the selected heap objects as a table with one row per object generation, giving each
 * generation's object count, shallow size and retained size. ObjectTableModel builds the rows by
 * splitting the selection into one mark set per generation and measuring each set through the
 * snapshot's retainer. The description and time-frame columns render the generation through the
 * snapshot's SnapshotData, and SortKeyComparator orders rows by description or by generation
 * timestamp. A GroupingTree turns the selected row into an ObjectGroup whose markObjects re-scans
 * the selection. The constructor publishes the group options, the selected group and the selection
 * through ComponentContextFactory bindings.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.SampleComparator;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ui.overview.TableProvider;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GroupingTree;
import com.alvero.roots.view.ObjectGroup;
import com.alvero.ui.Position;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.MathUtils;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectSetSizer;
import com.alvero.di.AppComponent2;
import com.alvero.graph.GenerationTable;
import com.alvero.graph.SnapshotData;
import app.hash.IntMap;
import app.hash.IntMapVisitor;
import com.alvero.protocol.generated.GenerationRecordProto;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GenerationsPanel extends JPanel implements TableProvider<ObjectSample> {
    @NotNull
    public static final String PHD_NO_GENERATIONS = "Portable Heap Dumps do not contain information about object generations";
    @NotNull
    public static final  String HPROF_NO_GENERATIONS = "HPROF snapshots do not contain information about object generations";
    @NotNull
    final HeapSnapshot snapshot;
    @NotNull
    final HeapMarker selection;
    @NotNull
    private final DataView<ObjectSample> table;
    @NotNull
    private final GroupingTree<ObjectSample> rowSelection;

    public GenerationsPanel(@NotNull AppComponent2 registry, @NotNull HeapSnapshot snapshot, @NotNull HeapMarker selection) {
        super(new GridBagLayout());

        this.snapshot = snapshot;
        this.selection = selection;

        @NotNull SnapshotData data = snapshot.getSnapshotInfo();
        // The message for a table with no rows depends on the snapshot format: vanilla HPROF
        // snapshots and Portable Heap Dumps each get their own text, and other formats get a
        // generic one.
        String emptyMessage;
        if (data.isHprofVanilla()) {
            emptyMessage = HPROF_NO_GENERATIONS;
        } else if (data.isPhd()) {
            emptyMessage = PHD_NO_GENERATIONS;
        } else {
            emptyMessage = "This snapshot does not contain information about object generations";
        }

        // The model is created here, so its constructor measures the whole selection once while
        // the panel is being built.
        table = new ViewBuilder<ObjectSample>()
                .setModel(new ObjectTableModel())
                .setEmptyMessage(emptyMessage)
                .setTitle("Generations")
                .withDefaults()
                .setSortable(false)
                .setStateKey(registry.getRegistry(), "generations")
                .build();

        add(new TableScrollPane(table), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

        FileChooserHelper.attach(table, MenuFactory.createSelectionMenu(registry, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));

        // Maps a table row to an ObjectGroup for the selection context. The group captures the
        // row's generation and finds its member objects only when markObjects is called.
        rowSelection = new GroupingTree<>(table) {
            protected ObjectGroup groupOf(@NotNull ObjectSample obj) {
                @Nullable Integer generation = generationOf(obj);
                return new ObjectGroup() {
                    @Override
                    public String getLabel() {
                        return "Generation '" + data.describeGeneration(generation) + "'";
                    }

                    @Override
                    public String getDescription() {
                        return "Generation '" + data.describeGeneration(generation) + "'";
                    }


                    @Override
                    public void markObjects(@NotNull HeapMarker markBits) {
                        // Walks the whole selection on every call and marks each object whose
                        // getGenerationOrMax value equals the captured generation, so the cost
                        // grows with the size of the selection, not with the row's object count.
                        @NotNull BitMarkerIterator it = selection.iterator();
                        while (it.next()) {
                            int id = it.current();
                            int gen = snapshot.getGenerationOrMax(id);
                            if (gen == generation) {
                                markBits.mark(id);
                            }
                        }
                    }
                };
            }

            @Override
            protected ObjectGroup toGroup(@NotNull Object o) {
                return groupOf((ObjectSample) o);
            }
        };

        // Each binding registers a method reference under a property key of this component. The
        // grouping option, the selected row's group and the full selection are therefore read when
        // asked for, not copied now.
        ComponentContextFactory.bind(this, PropertyKeys.GROUP_OPTIONS, this::getGroupOptions);
        ComponentContextFactory.bind(this, PropertyKeys.SELECTED_ITEM, this::getSelectedGroup);
        ComponentContextFactory.bind(this, PropertyKeys.SELECTION, this::getSelection);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return this;
    }

    @Override
    public @NotNull DataView<ObjectSample> getTable() {
        assert table != null;
        return table;
    }

    @Nullable
    private ObjectGroup getSelectedGroup() {
        return rowSelection.getSelectedGroup();
    }

    @NotNull
    private HeapMarker getSelection() {
        @NotNull HeapMarker r = selection;
        assert r != null;
        return r;
    }

    @NotNull
    private List<ActionInfo> getGroupOptions() {
        @NotNull List<ActionInfo> r = List.of(
                new ActionInfo(ActionKind.BY_GENERATION, "Group objects by generation")
        );
        assert r != null;
        return r;
    }

    /**
     * Supplies the table's columns and rows; the stat columns receive their totals in the
     * constructor, before any row is built.
     */
    private final class ObjectTableModel extends SampleSortModel {
        public ObjectTableModel() {
            super(null);

            @NotNull ObjectCountColumn COUNT_RENDERER = new ObjectCountColumn();
            // The count column's total is always the selection size. The shallow and retained size
            // totals are measured only when the snapshot has generations; otherwise both are set
            // to 1 without measuring.
            COUNT_RENDERER.setTotalCount(selection.size());
            boolean hasGenerations = snapshot.hasGenerations();

            @NotNull ShallowSizeColumn SHALLOW_SIZE_RENDERER = new ShallowSizeColumn();
            SHALLOW_SIZE_RENDERER.setSize(hasGenerations ? snapshot.getRetainer().measure(selection) : 1L);

            @NotNull RetainedSizeColumn RETAINED_SIZE_RENDERER = new RetainedSizeColumn();
            RETAINED_SIZE_RENDERER.setSize(hasGenerations ? snapshot.getRetainer().measureSet(selection) : 1L);

            addColumn(new Column<>("Description", new SortKeyComparator(false), new DescriptionRenderer()));
            // Time Frame carries an ascending sort order, which with SortKeyComparator(true)
            // orders rows by generation record timestamp, earliest first.
            addColumn(new Column<>("Time Frame", new SortKeyComparator(true),
                    new TimeFrameRenderer(), "Generation time frame").setSortOrder(SortOrder.ASC));
            addStatColumn(new Column<>("Objects", new ObjectCountComparator(),
                    COUNT_RENDERER, "Number of objects"));

            addStatColumn(new Column<>("Shallow Size", new ShallowSizeComparator(),
                    SHALLOW_SIZE_RENDERER, "Shallow size of objects (in bytes)"));

            addStatColumn(new Column<>("Retained Size", new RetainedSizeComparator(),
                    RETAINED_SIZE_RENDERER, "Retained size of objects (in bytes)"));
        }

        @NotNull
        protected ObjectSample[] buildRows() {
            // Without generation data no rows are built, so the table stays empty.
            if (!snapshot.hasGenerations()) {
                @NotNull ObjectSample[] r = ObjectSample.EMPTY;
                assert r != null;
                return r;
            }
            // split the selection into one mark set per generation
            IntMap<HeapMarker> marks = new IntMap<>();
            @NotNull BitMarkerIterator it = selection.iterator();
            while (it.next()) {
                int id = it.current();
                // Objects are keyed by their getGenerationOrMax value, and a generation's mark set
                // is created only when its first object is seen. For example, ids 5, 7 and 9 with
                // generations 2, 2 and 3 give two sets, {5, 7} under 2 and {9} under 3, and so two
                // rows.
                int gen = snapshot.getGenerationOrMax(id);
                @Nullable HeapMarker markBits = marks.get(gen);
                if (markBits == null) {
                    markBits = snapshot.newMarkSet();
                    marks.put(gen, markBits);
                }
                markBits.mark(id);
            }

            ObjectSampleBuilder<ObjectSample> builder = new ObjectSampleBuilder<ObjectSample>();
            ObjectSetSizer retainer = snapshot.getRetainer();
            // Each generation's row is added as a supplier that measures the mark set's shallow
            // size with measure and its retained size with measureSet. The sample keeps the
            // generation as its key and the set's size as its object count.
            marks.forEach(new IntMapVisitor<HeapMarker>() {
                @Override
                public boolean visit(int generation, HeapMarker value) {
                    builder.add(() -> {
                        long size = retainer.measure(value);
                        long retainedSize = retainer.measureSet(value);
                        return new ObjectSample(generation, value.size(), size, retainedSize, Integer.MIN_VALUE, Long.MIN_VALUE);
                    });
                    return true;
                }
            });

            @NotNull ObjectSample[] generations = ObjectSample.toArray(builder.build());
            assert generations != null;
            return generations;
        }

        @Override
        protected @NotNull Object[] getRootElements() {
            // buildRows runs on every call, so each call splits and measures the selection again.
            @NotNull Object[] r = buildRows();
            assert r != null;
            return r;
        }
    }

    /**
     * Casts the sample's generation field to Integer; the two renderers check the result for null
     * and leave the cell empty in that case.
     */
    static Integer generationOf(ObjectSample obj) {
        return (Integer) obj.generation;
    }

    private final class DescriptionRenderer extends ColumnHtmlRenderer<ObjectSample> {

        @Override
        protected void render(@NotNull CellState<? extends ObjectSample> cell) {
            @Nullable Integer generation = generationOf(cell.value);
            if (generation != null) {
                setHtml(snapshot.getSnapshotInfo().describeGeneration(generation));
            }
        }
    }

    private final class TimeFrameRenderer extends ColumnHtmlRenderer<ObjectSample> {

        @Override
        protected void render(@NotNull CellState<? extends ObjectSample> cell) {
            @Nullable Integer generation = generationOf(cell.value);
            if (generation != null) {
                setHtml(snapshot.getSnapshotInfo().describeGenerationRange(generation));
            }
        }
    }

    /**
     * Orders rows either by the timestamp of each generation's record in the snapshot's
     * GenerationTable or by the generation description ignoring case. Both values are looked up
     * again on every comparison.
     */
    private final class SortKeyComparator extends SampleComparator {
        public final boolean byTimeFrame;

        public SortKeyComparator(boolean byTimeFrame) {
            this.byTimeFrame = byTimeFrame;
        }

        @Override
        public int compareSamples(final ObjectSample objectSample, final ObjectSample objectSample2) {
            int g1 = generationOf(objectSample);
            int g2 = generationOf(objectSample2);
            @NotNull SnapshotData heapState = snapshot.getSnapshotInfo();
            @NotNull GenerationTable generations = heapState.getGenerationTable();
            if (byTimeFrame) {
                @NotNull GenerationRecordProto record = (GenerationRecordProto) generations.getRecord(g1);
                @NotNull GenerationRecordProto record2 = (GenerationRecordProto) generations.getRecord(g2);
                return MathUtils.compare(record.getTimestampMs(), record2.getTimestampMs());
            } else {
                @Nullable String d1 = heapState.describeGeneration(g1);
                @Nullable String d2 = heapState.describeGeneration(g2);
                // For example, descriptions "b" and "A" compare as "b" against "a", so "A" sorts
                // first.
                return d1.compareToIgnoreCase(d2);
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareSamples((ObjectSample) o1, (ObjectSample) o2);
        }
    }
}
