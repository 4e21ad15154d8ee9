/*
 * Table-tree model for the merged call tree: a name column plus one column per metric, with rows
 * produced on demand from a CallGraphIndex. The roots come from the precomputed root nodes, one
 * per root method. Each expansion asks the index for a node's children, which the index computes
 * for a whole level of that root at once. Root totals are kept per root so each metric column can
 * relate a row's value to its root. pathTo turns a row back into the method path and start frames
 * used to select matching heap objects.
 */
package com.alvero.ak.alloc;

import com.alvero.ui.RowAdapter;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.TraceMode;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.graph.SnapshotData;
import com.alvero.core.snapshot.PooledBitMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CallTreeModel extends ObservedTree {
    @NotNull
    private final Metric[] metrics;
    /**
     * Metric totals of each root, indexed by root index and then by metric index; computeRoots
     * fills each row with the root node's own weights array.
     */
    @NotNull
    private final long[][] nodeCosts;
    @NotNull
    private final Method[] rootMethods;
    @NotNull
    private final Database callTree;
    @NotNull
    private final CallGraphIndex indexer;

    public CallTreeModel(
            @NotNull AppComponent2 appComponent, @NotNull Database callTree, @NotNull Method[] rootMethods,
            @NotNull Metric[] metrics, @Nullable PooledBitMarker objectMask, @NotNull MeasureKind measureKind
    ) {
        super(Row.EMPTY, new NodeAcceptFilter(metrics));
        Checks.checkNoNullElements(rootMethods);
        Checks.checkNoNullElements(metrics);

        this.callTree = callTree;
        this.rootMethods = rootMethods;
        this.metrics = metrics;
        this.nodeCosts = new long[rootMethods.length][];
        // Zero-filled rows, so the array holds no nulls before computeRoots installs the real root
        // totals.
        Arrays.setAll(this.nodeCosts, n -> new long[metrics.length]);

        TraceMode traceMode = TraceMode.fromProfilingKind(measureKind);
        register(new Column<>(
                "Merged Call Tree",
                new NodeComparator(callTree),
                new MethodCallRenderer(appComponent, callTree, MethodCallRenderer.Mode.DIRECT_CALL, traceMode)
        ));
        // Metric i gets the column after the tree column, and RatioValueColumn keeps the same
        // index i to read item.values and nodeCosts.
        for (int i = 0; i < metrics.length; i++) {
            Metric field = metrics[i];
            register(new Column<>(field, new ColumnComparator(i), new RatioValueColumn(field, i, traceMode)));
        }
        this.bindObserver(this.getObservers().getColumn(1));
        // The index computes every root's totals and first-level frames in its constructor, so
        // building the model already walks all frames of all root methods.
        this.indexer = new CallGraphIndex(callTree, this.metrics, objectMask, this.rootMethods);
    }

    /**
     * One row per root method; the root totals are kept for the metric columns.
     *
     * @see CallGraphIndex#getRootNode(int)
     */
    @NotNull
    protected Row[] computeRoots() {
        AllocationEntry[] rows = new AllocationEntry[rootMethods.length];
        for (int n = 0; n < rootMethods.length; n++) {
            PlainRow treeNode = indexer.getRootNode(n);
            rows[n] = new AllocationEntry(treeNode);
            // Stores a reference to the node's array, not a copy; PlainRow.depth holds the root
            // index, which RatioValueColumn uses to find this entry.
            nodeCosts[n] = treeNode.weights;
        }
        return rows;
    }

    @NotNull
    protected Row[] computeChildren(@NotNull Row row) {
        // Rows that are not AllocationEntry, such as the recursive-call StringValue rows built
        // below, are treated as leaves.
        if (!(row instanceof AllocationEntry)) {
            return AllocationEntry.EMPTY2;
        }
        Object callTreeNode = ((AllocationEntry) row).data;
        if (!(callTreeNode instanceof PlainRow)) {
            throw new UnsupportedOsException(callTreeNode);
        }
        PlainRow key = (PlainRow) callTreeNode;
        ArrayList<PlainRow> relays = indexer.getChildren(key);
        if (relays.isEmpty()) {
            return AllocationEntry.EMPTY2;
        }
        Row[] rows = new Row[relays.size()];
        for (int i = 0; i < rows.length; i++) {
            PlainRow child = relays.get(i);
            // Every node carries its root's index in depth, so this compares against that root's
            // method. The index gives such a node no weights and no frames to expand, so it
            // becomes a text row instead of an expandable entry.
            if (child.point == this.rootMethods[child.depth]) {
                String text = "<Recursive call(s) of " + child.point.getClassName().getDisplayName() + '.' + child.point.getName() +
                        child.point.getSignature().getDisplayText() + '>';
                rows[i] = new StringValue(text);
            } else {
                rows[i] = new AllocationEntry(child);
            }
        }
        return rows;
    }

    /**
     * Collects the methods from the root down to row into dest and returns a new marker of the
     * frames of the topmost method. For a row C under B under root A, the loop adds C, B, A, the
     * reverse gives A, B, C, and selected ends as A, so path matching starts at A's frames.
     */
    public PooledBitMarker pathTo(@NotNull AllocationEntry row, @NotNull ArrayList<Method> dest) {
        Row current = row;
        Method selected = null;
        while (current != null) {
            PlainRow callTreeNode = (PlainRow) ((AllocationEntry) current).data;
            dest.add(callTreeNode.point);
            selected = callTreeNode.point;
            current = (Row) getParent(current);
        }
        Collections.reverse(dest);
        SnapshotData state = this.callTree.getState().getState();
        PooledBitMarker result = state.getReader();
        HeapUtils.markObjectsOfClass(state, selected, result);
        return result;
    }

    @Override
    @NotNull
    protected Object[] getDefaultChildren(@NotNull Object node) {
        return this.computeChildren((Row) node);
    }

    @Override
    @NotNull
    protected Object[] getRootElements() {
        return this.computeRoots();
    }

    private final class RatioValueColumn extends RowAdapter {
        @NotNull
        private final Metric metric;
        private final int index;

        public RatioValueColumn(@NotNull Metric metric, int index, @NotNull TraceMode traceMode) {
            super(metric, traceMode);
            if (CallTreeModel.this.metrics[index] != metric) {
                Checks.assertionFailed();
            }
            this.metric = metric;
            this.index = index;
        }

        @Override
        protected void handleItem(@NotNull AllocationEntry item) {
            // The cell shows the row's value against the metric's ratio. Summable metrics also set
            // a total from the root's value for this metric, found through the root index in
            // depth.
            long total = this.metric.getRatio();
            setValue(item.values[this.index], total);
            appendPrefixed(item, callTree.getState(), this.metric);
            if (this.metric.isSummable()) {
                setTotal(nodeCosts[((PlainRow) item.data).depth][this.index] / total);
            }
        }
    }
}
