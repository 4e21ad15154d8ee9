/*
 * Lists classes with the number and size of their garbage-collected objects and of their existing
 * objects, optionally narrowed by a thread, a marker and an age range. GarbageClassModel fills
 * four per-class maps through HeapStats.fillGarbageByClass and turns the keys of the GCed-count
 * map into flat rows. Its column renderers and comparators read those same maps, so sorting
 * follows the numbers shown. The selected class is published to the context, together with an
 * action that marks its existing objects under the same three filters.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import app.hash.ObjectIndexMap;
import app.hash.ObjectLongMap;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.RatioMetric;
import com.alvero.graph.ThreadRecord;
import com.alvero.alloc.AgeRange;
import com.alvero.alloc.AvgGcedSizeColumn;
import com.alvero.graph.alloc.GcedObjectsColumn;
import com.alvero.alloc.HeapStats;
import com.alvero.graph.alloc.ReferenceStats;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ObjectSetAction;
import com.alvero.ui.Position;
import com.alvero.ui.ValueFormat;
import com.alvero.ak.arrayview.ResultComparator;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.overview.DataViewHolder;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GarbageClassPanel extends JPanel implements DataViewHolder<ClassRef> {
    @NotNull
    private final AppComponent2 app;
    @NotNull
    private final Database database;
    @NotNull
    private final DataView<ClassRef> classTable;
    /**
     * thread, marker and ageRange may each be null; they are passed unchanged to the statistics
     * fill and to the object marking, so the table and the exported set share one scope.
     */
    @Nullable
    private final ThreadRecord thread;
    @Nullable
    private final PooledBitMarker marker;
    @Nullable
    private final AgeRange ageRange;

    public GarbageClassPanel(@NotNull AppComponent2 app, @NotNull Database database, @Nullable ThreadRecord thread, @Nullable PooledBitMarker marker, @Nullable AgeRange range) {
        super(new GridBagLayout());
        this.app = app;
        this.database = database;
        this.thread = thread;
        this.marker = marker;
        this.ageRange = range;

        this.classTable = new ViewBuilder<ClassRef>()
                .model(new GarbageClassModel())
                .emptyText(database.isAllocationProfiling()
                        ? "No class matches the specified pattern"
                        : "No per-class garbage statistics was recorded in this snapshot")
                .title("Allocated objects by class")
                .treeMode(false)
                .settings(app.getRegistry(), "garbage-class-list")
                .build();

        add(new TableScrollPane(this.classTable), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

        FileChooserHelper.installPopup(this.classTable, MenuFactory.createSelectionMenu(app, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));
        ComponentContextFactory.bind(this, PropertyKeys.SELECTED_CLASS, this::getSelectedObject);
        ComponentContextFactory.bind(this, PropertyKeys.OBJECT_SET_ACTION, this::createExporter);
    }

    @Override
    @NotNull
    public JComponent asComponent() {
        return this;
    }

    @NotNull
    @Override
    public DataView<ClassRef> getDataView() {
        return this.classTable;
    }

    /**
     * Flat model keyed by ClassRef. The four maps are fields shared by the renderers, the
     * comparators and collectGcObjects, so they must be filled before rows are sorted or drawn.
     */
    private final class GarbageClassModel extends ObservedTree {
        private final ObjectLongMap<ClassRef> gcedCounts = new ObjectLongMap<>();
        private final ObjectLongMap<ClassRef> gcedSizes = new ObjectLongMap<>();

        private final ObjectIndexMap<ClassRef> existingCounts = new ObjectIndexMap<>();
        private final ObjectLongMap<ClassRef> existingSizes = new ObjectLongMap<>();

        // Scaled by 10 to keep one decimal place, see ValueFormat.DIVIDE_BY_10_0
        private long averageGcedSize(@NotNull ClassRef ref) {
            // For 250 bytes over 3 objects this is safeDivide(2500, 3), about 833, shown as 83.3.
            return RatioMetric.safeDivide(gcedSizes.getLong(ref) * 10L, gcedCounts.getLong(ref));
        }

        public GarbageClassModel() {
            super(ClassRef.EMPTY);

            register(new Column<ClassRef>("Class", new ResultComparator(), new ClassNameRenderer(app.getThreadPool(), true, database.getMemPart())));

            // GCed Objects is the default sort. Each column's comparator reads the map its
            // renderer shows, and each update casts the row value to ClassRef.
            registerPrimary(new Column<ClassRef>("GCed Objects", Comparator.comparingLong(gcedCounts::getLong), new FormattedValue() {
                protected void updateClass(@NotNull ClassRef ref) {
                    setNumber(gcedCounts.getLong(ref));
                }

                @Override
                protected void update(@NotNull Object value) {
                    updateClass((ClassRef) value);
                }
            }, GcedObjectsColumn.getDescription()));
            register(new Column<ClassRef>("GCed Size", Comparator.comparingLong(gcedSizes::getLong), new FormattedValue() {
                protected void updateClass(@NotNull ClassRef ref) {
                    setNumber(gcedSizes.getLong(ref));
                }

                @Override
                protected void update(@NotNull Object value) {
                    updateClass((ClassRef) value);
                }
            }, ReferenceStats.getDescription()));
            // The comparator uses the same scaled average as the renderer, so rows sort by average
            // size to one decimal place.
            register(new Column<ClassRef>("Avg. GCed Size", Comparator.comparingLong(GarbageClassModel.this::averageGcedSize), new FormattedValue(ValueFormat.DIVIDE_BY_10_0) {
                protected void updateClass(@NotNull ClassRef ref) {
                    setNumber(averageGcedSize(ref));
                }

                @Override
                protected void update(@NotNull Object value) {
                    updateClass((ClassRef) value);
                }
            }, AvgGcedSizeColumn.getDescription()));
            // existingCounts holds int values, hence comparingInt and get instead of getLong.
            register(new Column<ClassRef>("Existing Objects", Comparator.comparingInt(existingCounts::get), new FormattedValue() {
                protected void updateClass(@NotNull ClassRef ref) {
                    setNumber(existingCounts.get(ref));
                }

                @Override
                protected void update(@NotNull Object value) {
                    updateClass((ClassRef) value);
                }
            }, null));
            register(new Column<ClassRef>("Existing Size", Comparator.comparingLong(existingSizes::getLong), new FormattedValue() {
                protected void updateClass(@NotNull ClassRef ref) {
                    setNumber(existingSizes.getLong(ref));
                }

                @Override
                protected void update(@NotNull Object value) {
                    updateClass((ClassRef) value);
                }
            }, null));
        }

        /**
         * Fills all four maps, then makes one row per key of gcedCounts. A class with existing
         * objects but no entry in that map gets no row.
         */
        @NotNull
        protected ClassRef[] collectGcObjects() {
            HeapStats.fillGarbageByClass(database, thread, marker, ageRange, gcedCounts, gcedSizes, existingCounts, existingSizes);
            // Capacity matches the number of keys about to be added.
            ArrayList<ClassRef> result = new ArrayList<>(gcedCounts.size());
            gcedCounts.forEachEntry((cls, count) -> {
                result.add(cls);
                return true;
            });
            return result.toArray(ClassRef.EMPTY);
        }

        @NotNull
        @Override
        protected Object[] getRootElements() {
            // Each root request runs the full fill again instead of reusing earlier results.
            return collectGcObjects();
        }
    }

    /**
     * Every row is a ClassRef, so the selection is returned directly; it is null when nothing is
     * selected.
     */
    @Nullable
    private ClassRef getSelectedObject() {
        return this.classTable.getSelectedElement();
    }

    /**
     * Returns null without a selection, so no object-set action is offered. Otherwise the action
     * captures the class selected at the moment it is built.
     */
    @Nullable
    private ObjectSetAction createExporter() {
        ClassRef cls = getSelectedObject();
        if (cls == null) {
            return null;
        }

        return new ObjectSetAction() {
            @Override
            public String getTitle() {
                return "Existing objects";
            }

            @Override
            public String getDescription() {
                return "Existing objects";
            }

            @Override
            public void collect(@NotNull HeapMarker mark) {
                // Marks the chosen class's objects in the memory part, using the same thread,
                // marker and age range that scoped the table.
                HeapStats.markMatching(database.requireMemPart(), cls, thread, marker, ageRange, mark);
            }
        };
    }
}
