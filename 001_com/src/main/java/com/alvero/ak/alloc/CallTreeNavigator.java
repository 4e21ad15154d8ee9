/*
 * Adds a heap-filter action to a call tree view. When a heap marker is available and the selected
 * row holds a call tree node, the action marks the heap instances allocated along that row's call
 * path. Subclasses supply the path and start frames through createMarker. The action matches the
 * path from those frames, widens the result to reachable objects, and passes the filter's
 * instances in that set to the output marker.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.table.DataView;
import com.alvero.ui.Labeled;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.graph.FilteredRowCache;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Method;
import com.alvero.graph.SnapshotData;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.alloc.HeapSnapshot;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class CallTreeNavigator extends MethodNodeAdapter {
    @Nullable
    private final HeapMarker filter;

    public CallTreeNavigator(@NotNull DataView<?> view, @Nullable HeapMarker filter) {
        super(view);
        this.filter = filter;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Registered as a supplier, so the action is built when the context asks for it and sees
        // the selection at that moment.
        ComponentContextFactory.put(this.view, PropertyKeys.collector, this::createActions);
    }

    @Nullable
    public Labeled createActions() {
        if (this.filter == null) {
            return null;
        }
        // The row is captured here, so attach later works on this row even if the selection has
        // changed since.
        AllocationEntry selected = this.getSelectedNode();
        if (selected == null) {
            return null;
        }
        if (!(selected.data instanceof PlainRow)) {
            return null;
        }
        Method method = ((PlainRow) selected.data).point;
        return new Labeled() {
            @Override
            public String getTitle() {
                return HeapUtils.describeAllocation(method, false);
            }

            @Override
            public String getDescription() {
                return HeapUtils.describeAllocation(method, true);
            }

            @Override
            public void attach(@NotNull HeapMarker out) {
                HeapSnapshot snapshot = CallTreeNavigator.this.filter.getMemPart();
                SnapshotData state = snapshot.getSnapshotInfo();
                FilteredRowCache cacheOfKids = snapshot.getReachabilityCatalog();

                // The temporary marker is closed when the block ends, after its contents have been
                // passed on to out.
                try (PooledBitMarker tempSet = state.getReader()) {
                    ArrayList<Method> prefix = new ArrayList<>();
                    // Java evaluates arguments left to right, so createMarker fills prefix before
                    // prefix.toArray reads it. prefix always holds at least the selected row's
                    // method.
                    CallGraphIndex.markMatchingPaths(
                            CallTreeNavigator.this.createMarker(selected, prefix),
                            state, cacheOfKids, prefix.toArray(Method.EMPTY_ARRAY), tempSet
                    );
                    HeapUtils.markAllReachable(state, tempSet);
                    HeapUtils.markInstancesInSet(CallTreeNavigator.this.filter, tempSet, null, out);
                }
            }
        };
    }

    /**
     * Implementations add the row's methods to arg2 root first and return the frames where
     * matching of the first method starts, as the one in CallTreePanel2 does through pathTo.
     */
    protected abstract PooledBitMarker createMarker(@NotNull AllocationEntry arg1, @NotNull ArrayList<Method> arg2);
}
