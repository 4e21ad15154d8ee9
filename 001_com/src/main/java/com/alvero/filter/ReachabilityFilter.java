/*
 * Marks each id of the left filter's marker, plus every id reachable from it through references
 * that land only on ids the right filter selects. Class rules become ColumnFilter objects, which
 * restrict the reference slots that may be followed out of instances of their classes. The walk
 * recurses to a nesting of 1000 and then defers further ids to a work list that is drained in
 * rounds. The result marker also serves as the visited set, so no id is walked twice.
 */
package com.alvero.filter;

import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.FilterRules;
import com.alvero.allocation.Heap;
import com.alvero.allocation.InstanceSelector;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;

import java.util.ArrayList;
import java.util.List;

public class ReachabilityFilter extends Filter {
    private final Filter left;
    private final Filter right;
    /**
     * A rule whose class name matches no class descriptor in the heap produces no column filter.
     */
    private final FilterRules[] rules;

    public ReachabilityFilter(Filter left, Filter right, FilterRules[] rules) {
        this.left = left;
        this.right = right;
        this.rules = rules;
    }

    @Override
    public final MemPartMarker evaluate(@NotNull Heap heap) {
        MemPartMarker result = heap.newMarker();
        MemPartMarker from = this.left.evaluate(heap);
        MemPartMarker to = this.right.evaluate(heap);
        ReachabilityFilter.ColumnFilter[] columnFilters = this.buildColumnFilters(heap);
        BitIterator it = from.iterator();

        while (it.advance()) {
            int id = it.current();
            // Start ids already reached from an earlier start are skipped, since addRowClosure
            // requires an unvisited root.
            if (!result.get(id)) {
                this.addRowClosure(heap, id, result, to, columnFilters);
            }
        }

        return result;
    }

    /**
     * Each rule applies to the first class id whose descriptor equals its class name, in
     * heap.getClassIds order.
     */
    private ReachabilityFilter.ColumnFilter[] buildColumnFilters(@NotNull Heap heap) {
        List filters = new ArrayList();

        for (FilterRules rule : this.rules) {
            for (int cid : heap.getClassIds()) {
                ClassMetadata meta = heap.getClassMetadata(cid);
                if (rule.getClassName().equals(meta.getDescriptor())) {
                    filters.add(new ReachabilityFilter.ColumnFilter(cid, rule.getIncludes(),
                            rule.getExcludes(), heap));
                    break;
                }
            }
        }

        return (ReachabilityFilter.ColumnFilter[]) filters
                .toArray(new ReachabilityFilter.ColumnFilter[0]);
    }

    /**
     * Each round visits the ids queued by the previous round's depth-limited recursion. The loop
     * ends when a round queues nothing.
     */
    private void addRowClosure(@NotNull Heap heap, final int rootId,
            @NotNull final MemPartMarker visited, @NotNull MemPartMarker targets,
            @NotNull ReachabilityFilter.ColumnFilter[] columnFilters) {
        Preconditions.requireNonZero(rootId);
        Preconditions.requireFalse(visited.get(rootId));
        IntList toVisit = new IntList();
        toVisit.add(rootId);
        int[] ids = toVisit.takeAll();
        toVisit.clear();
        // Only the first visit may mark a non-target id; ids queued for later rounds are marked
        // only if they are targets.
        boolean isRoot = true;

        while (true) {
            for (int id : ids) {
                if (!visited.get(id)) {
                    this.visitRow(heap, id, visited, 0, toVisit, targets, columnFilters, isRoot);
                }
            }

            if (toVisit.isEmpty()) {
                return;
            }

            ids = toVisit.takeAll();
            toVisit.clear();
            isRoot = false;
        }
    }

    private void visitRow(@NotNull Heap heap, int id, @NotNull MemPartMarker visited, int nesting,
            @NotNull IntList toVisit, @NotNull MemPartMarker targets,
            @NotNull ReachabilityFilter.ColumnFilter[] columnFilters, boolean isRoot) {
        Preconditions.requireFalse(visited.get(id));
        // Ids that are neither targets nor the root stay unmarked, and their references are not
        // followed.
        if (targets.get(id) || isRoot) {
            visited.mark(id);

            for (int i = heap.getReferenceCount(id) - 1; i >= 0; --i) {
                int refId = heap.getReference(id, i);
                if (refId != 0 && !visited.get(refId)
                        && this.isAllowed(id, i, heap, columnFilters)) {
                    // deep chains are deferred to the work list to bound recursion depth
                    if (nesting < 1000) {
                        this.visitRow(heap, refId, visited, nesting + 1, toVisit, targets,
                                columnFilters, false);
                    } else {
                        toVisit.add(refId);
                    }
                }
            }
        }
    }

    /**
     * A reference slot is blocked when the source id is an instance of any filtered class whose
     * filter rejects that slot index.
     */
    protected boolean isAllowed(int id, int columnIdx, @NotNull Heap heap,
            @NotNull ReachabilityFilter.ColumnFilter[] columnFilters) {
        for (ReachabilityFilter.ColumnFilter columnFilter : columnFilters) {
            if (InstanceSelector.isInstanceOf(heap, id, columnFilter.getColumnIndex())
                    && !columnFilter.allowsValue(columnIdx)) {
                return false;
            }
        }

        return true;
    }

    public static final class ColumnFilter {
        private final int columnIndex;
        /**
         * Per-field flags for the included field names, or null when no includes were given, which
         * leaves every field allowed.
         */
        @Nullable
        private final boolean[] allowedValues;
        @Nullable
        private final boolean[] excludedValues;

        public ColumnFilter(int columnIndex, @NotNull String[] includes,
                @NotNull String[] excludes, @NotNull Heap heap) {
            this.columnIndex = Preconditions.requireNonZero(columnIndex);
            this.allowedValues = this.loadColumnFlags(heap, includes);
            this.excludedValues = this.loadColumnFlags(heap, excludes);
        }

        @Nullable
        private boolean[] loadColumnFlags(@NotNull Heap heap, @NotNull String[] fieldNames) {
            if (fieldNames.length == 0) {
                return null;
            } else {
                ClassMetadata meta = heap.getClassMetadata(this.columnIndex);
                boolean[] flags = new boolean[meta.getInstanceFieldCount()];

                for (int fieldIndex = 0; fieldIndex < flags.length; ++fieldIndex) {
                    String fieldName = meta.getInstanceFieldName(fieldIndex);

                    for (String name : fieldNames) {
                        if (name.equals(fieldName)) {
                            flags[fieldIndex] = true;
                            break;
                        }
                    }
                }

                return flags;
            }
        }

        public int getColumnIndex() {
            return this.columnIndex;
        }

        /**
         * Slot indices run one above field indices: slot 0 passes only when there is no include
         * list, and slot 3 is checked as field 2. A field past the include list's length is
         * rejected, while one past the exclude list's length is allowed.
         */
        public boolean allowsValue(int columnIdx) {
            if (columnIdx < 1) {
                return this.allowedValues == null;
            } else {
                --columnIdx;
                if (this.allowedValues != null) {
                    if (columnIdx >= this.allowedValues.length) {
                        return false;
                    }

                    if (!this.allowedValues[columnIdx]) {
                        return false;
                    }
                }

                return this.excludedValues != null && columnIdx < this.excludedValues.length
                        ? !this.excludedValues[columnIdx]
                        : true;
            }
        }
    }
}
