/*
 * Rolls up the rows of child event tables into per-row values on their parent tables and exposes
 * them as AggregateColumn objects. rebuild runs three passes over an EventTableTree in a fixed
 * order. ChildAggregator defines each table's column list, RowAggregator resolves every child row
 * to its parent row and accumulates into those columns, and HierarchyIndexer builds
 * AggregateTimeColumn and LifeTimeMetric objects over the shared parentIndex and nodeValues maps.
 * Columns find their slot through indexOfColumn and read through getValue, so column lists must
 * exist before values are accumulated.
 */
package com.alvero.snapshot;


import app.hash.IntLongMap;
import app.hash.IntObjectMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.probes.ProbeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class AggregateTable {
    @Nullable2
    private final EventIndexFilter rowFilter;
    @NotNull
    private final HashMap<EventTable, AggregateColumn[]> rowAggregates = new HashMap<>();
    @NotNull
    private final IntObjectMap<long[]> aggregateValues = new IntObjectMap<>();
    @NotNull
    private final HashMap<EventColumn, DerivedNode[]> childColumnsCache = new HashMap<>();
    @NotNull
    private final HashMap<EventTable, AggregateTimeColumn> hierarchyNodes = new HashMap<>();
    @NotNull
    private final IntLongMap parentIndex = new IntLongMap();
    @NotNull
    private final HashMap<EventTable, LifeTimeMetric> nodeCache = new HashMap<>();
    /**
     * Shared by every LifeTimeMetric created here. It is filled only when there is no row filter.
     */
    @NotNull
    private final IntLongMap nodeValues = new IntLongMap();


    public AggregateTable(@NotNull List<? extends EventTable> list, @Nullable2 EventIndexFilter filter) {
        super();
        this.rowFilter = filter;
        rebuild(list);
    }

    public void rebuild(@NotNull List<? extends EventTable> tables) {
        // rowAggregates is deliberately not cleared. ChildAggregator looks up the previous columns
        // so that columns already handed out keep working after a rebuild.
        aggregateValues.clear();
        hierarchyNodes.clear();
        parentIndex.clear();
        nodeCache.clear();
        nodeValues.clear();

        final EventTableTree tree = new EventTableTree(tables);
        // Column lists must be complete before RowAggregator calls indexOfColumn, otherwise the
        // lookup throws. This pass therefore runs first.
        tree.visitAll(new ChildAggregator());
        tree.visitAll(new RowAggregator());
        tree.visitAll(new HierarchyIndexer());
    }

    @NotNull
    public AggregateColumn[] getColumns(@NotNull EventTable table) {
        return rowAggregates.getOrDefault(table, AggregateColumn.EMPTY);
    }

    @Nullable2
    public AggregateTimeColumn getNode(@NotNull EventTable table) {
        return hierarchyNodes.get(table);
    }

    @Nullable2
    public LifeTimeMetric getEntry(@NotNull EventTable table) {
        // nodeCache is only filled when rowFilter is null. A filtered table therefore asks the
        // owner's unfiltered aggregate table instead.
        if (rowFilter != null) {
            return table.owner.getAggregateTable(null).getEntry(table);
        } else {
            return nodeCache.get(table);
        }
    }

    @NotNull
    private AggregateColumn createColumn(@NotNull EventTable master, @NotNull String base, @NotNull AggregationKind kind, boolean named) {
        final String name = named ? base + kind.suffix : base;
        return new AggregateColumn(master, this, name, kind);
    }

    /**
     * Linear search by name that returns the first match. An unknown name throws, so callers must
     * use the exact names built in ChildAggregator.
     */
    public int indexOfColumn(@NotNull EventTable owner, String name) {
        final AggregateColumn[] columns = getColumns(owner);
        for(int i = 0; i < columns.length; i++) {
            if (Objects.equals(columns[i].name, name)) {
                return i;
            }
        }
        throw new RuntimeException("no found " + name);
    }

    public long getValue(int row, int col) {
        final long[] a = aggregateValues.get(row);
        // A row with nothing accumulated reads as 0 in every column.
        return a == null ? 0 : a[col];
    }

    private void accumulate(@NotNull EventTable master, int row, int col, @NotNull AggregationKind kind, long value) {
        long[] values = aggregateValues.get(row);
        if (values == null) {
            // New arrays are zero-filled, which combine treats as the starting value.
            values = new long[getColumns(master).length];
            aggregateValues.put(row, values);
        }
        values[col] = AggregateColumn.combine(kind, values[col], value);
    }

    @NotNull
    public DerivedNode[] columnsFor(@NotNull EventColumn parent) {
        // Only non-indexed columns are accepted. Non-marker columns get no derived nodes.
        Preconditions2.requireFalse(parent.isIndexed());
        if (!parent.isMarker()) {
            return DerivedNode.EMPTY2;
        } else {
            DerivedNode[] a = childColumnsCache.get(parent);
            if (a == null) {
                final ArrayList<DerivedNode> list = new ArrayList<>();
                for (AggregationKind kind : AggregationKind.values()) {
                    // One derived node is made for every aggregation kind other than CNT and SUM.
                    // The array is built once per column and then served from the cache.
                    if (kind != AggregationKind.CNT && kind != AggregationKind.SUM) {
                        list.add(new DerivedNode(this, parent, parent.name + kind.suffix, kind));
                    }
                }
                a = list.toArray(DerivedNode.EMPTY2);
                childColumnsCache.put(parent, a);
            }
            return a;
        }
    }


    final class ChildAggregator implements EventTableTree.TableVisitor {
        @Override
        public void visit(@NotNull EventTable table, @NotNull List<? extends EventTable> children) {
            final ArrayList<AggregateColumn> list = new ArrayList<>();

            // existing is the list from the previous rebuild. It lets addColumn keep the same
            // object for a name that is still present.
            final AggregateColumn[] existing = getColumns(table);
            for(EventTable child : children) {
                final String prefix = child.getName() + ".";
                for(EventColumn column : child.getDataColumns()) {
                    // For each marker-like child column, three columns are named "child.column"
                    // plus the SUM, MIN and MAX suffixes. RowAggregator rebuilds exactly these
                    // names.
                    if (column.isMarkerLike()) {
                        addColumn(list, existing, createColumn(table, prefix + column.name, AggregationKind.SUM, true));
                        addColumn(list, existing, createColumn(table, prefix + column.name, AggregationKind.MIN, true));
                        addColumn(list, existing, createColumn(table, prefix + column.name, AggregationKind.MAX, true));
                    }
                }
                // A row count per child, named child name plus the CNT suffix without a dot.
                addColumn(list, existing, createColumn(table, child.getName(), AggregationKind.CNT, true));
                // The child's own aggregate columns are re-exposed on the parent with the child
                // prefix and the same aggregation. Only columns already in rowAggregates for the
                // child are included at this point.
                for(AggregateColumn column : getColumns(child)) {
                    addColumn(list, existing, createColumn(table, prefix + column.name, column.aggregation, false));
                }
            }
            rowAggregates.put(table, list.toArray(AggregateColumn.EMPTY));
        }

        private void addColumn(@NotNull ArrayList<AggregateColumn>  target, @NotNull AggregateColumn[] existing, @NotNull AggregateColumn column) {
            for(AggregateColumn a: existing) {
                if (column.name.equals(a.name)) {
                    // The reused column's position in the new array may differ, so its cached
                    // index is cleared.
                    a.columnIndex = -1;
                    target.add(a);
                    return;
                }
            }
            target.add(column);
        }
    }

    /**
     * uses marker columns in child tables  to define their per row sums of each descendants row
     */
    final class RowAggregator implements EventTableTree.TableVisitor {

        @Override
        public void visit(@NotNull EventTable table, @NotNull List<? extends EventTable> children) {
            // Root tables have no parent to roll into.
            final EventTable parent = table.getParentTable();
            if (parent == null)
                return;

            final ForeignKeyColumn master = table.requireParent();
            final AggregationKind[] kinds = new AggregationKind[] {AggregationKind.SUM,
                    AggregationKind.MIN, AggregationKind.MAX };


            for(final IndexIterator it = table.getRows(rowFilter); it.hasNext(); ) {
                final int row = it.nextIndex();
                final int parentRow = master.resolveMasterRow(row);
                // Child rows whose resolved parent row is flagged by ProbeConstants are left out
                // of every parent aggregate.
                if (ProbeConstants.shouldIgnoreRow(parentRow))
                    continue;

                for(final EventColumn column : table.getDataColumns()) {
                    if (!column.isMarkerLike())
                        continue;

                    final long value = column.getValueAt(row);
                    final String base = column.getName();
                    for(AggregationKind kind : kinds) {
                        // The name is rebuilt as "table.column" plus the suffix to match what
                        // ChildAggregator created on the parent.
                        final int col = indexOfColumn(parent, table.getName() + "."+ base + kind.suffix);
                        accumulate(parent, parentRow, col, kind, value);
                    }
                }
                final int col = indexOfColumn(parent, table.getName() + AggregationKind.CNT.suffix);
                // Each surviving child row adds 1 to the parent's count. For example, three child
                // rows of parent row 7 make that slot 3.
                accumulate(parent, parentRow,  col, AggregationKind.CNT, 1);

                // The child's own aggregates pass up one level, merged with the same kind. For
                // example, a child MAX of 9 and a sibling's MAX of 4 give the parent 9.
                for(final AggregateColumn column : getColumns(table)) {
                    final long value = column.getValueAt(row);
                    final int aggregateCol = indexOfColumn(parent, table.getName() +"."+ column.name);
                    accumulate(parent, parentRow, aggregateCol, column.aggregation, value);
                }
            }
        }
    }

    final class HierarchyIndexer implements EventTableTree.TableVisitor {

        @Override
        public void visit(@NotNull EventTable me, @NotNull List<? extends EventTable> children) {
            // Only tables with end times make their ancestors get an AggregateTimeColumn. Each
            // ancestor gets at most one.
            if (me.hasEndTime()) {
                EventTable parent = me.getParentTable();
                while(parent != null) {
                    if (!hierarchyNodes.containsKey(parent)) {
                        hierarchyNodes.put(parent, new AggregateTimeColumn(parent, parentIndex));
                    }
                    parent = parent.getParentTable();
                }
            }
            if (rowFilter == null) {
                EventTable parent = me.getParentTable();
                while(parent != null) {
                    if (!nodeCache.containsKey(parent)) {
                        nodeCache.put(parent, new LifeTimeMetric(parent, nodeValues));
                    }
                    parent = parent.getParentTable();
                }
            }
            final EventTable parent = me.getParentTable();
            final ForeignKeyColumn master = me.getParent();

            for(IndexIterator it = me.getRows(rowFilter); it.hasNext(); ) {
                final int row = it.nextIndex();
                final long dur = me.getDuration(row);
                // The row's own duration is added to its parentIndex entry. That running total is
                // then added to the parent row, so durations gathered on a row pass up when the
                // row is visited.
                parentIndex.add(row, dur);
                if (parent != null) {
                    int parentRow = Preconditions2.requireNonNull(master).resolveMasterRow(row);
                    parentIndex.add(parentRow, parentIndex.get(row));
                }
                if (rowFilter == null) {
                    final long maxTime = me.getEndTimeOrStart(row);
                    final long slen = nodeValues.merge(row, maxTime);
                    if (parent != null) {
                        // master was already used unchecked, and parent is non-null here, so the
                        // foreign key is expected to exist.
                        final int parentRow = master.resolveMasterRow(row);
                        nodeValues.merge(parentRow, slen);
                    }
                }
            }
        }
    }
}
