/*
 * Base class of event filters. A subclass decides for each global event index whether it matches,
 * and this class widens that into accepted events, per-table counts and per-table row lists.
 * computeMatches walks every table's row ids once and marks rows through TreeNode.markRow into
 * selected for matches in tables that have a tree column. It then counts matched or selected
 * events per table. accept, countOf and computeIndices run it first; computeIndices then walks
 * sortedRows once, caching accepted global indices and grouping local rows by table id. Nothing in
 * this class clears those caches.
 */
package com.alvero.graph;

import java.util.List;

import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import app.hash.IntMap;
import app.hash.ObjectIndexMap;
import com.alvero.util2.Checks;
import com.alvero.annotations.Nulls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * filters event
 */
public abstract class EventFilter {
    @NotNull
    protected final Database context;
    // indices of matched events and of the rows marked for them
    @NotNull
    private final IntBitSet selected;
    // number of selected events per table
    @NotNull
    private final ObjectIndexMap<EventTable> counts;
    // whether selected and counts are computed
    protected boolean computed;
    /**
     * Local rows accepted by the filter, grouped by table id; only computeIndices fills it,
     * together with matchedIndices.
     */
    protected final @NotNull IntMap<IntBuffer> groupedIndices;
    /**
     * Null until computeIndices runs; after that, the accepted global indices in sortedRows order.
     */
    @Nullable
    protected int[] matchedIndices;
    @Nullable
    private NodeKind filterList;

    protected EventFilter(@NotNull Database context) {
        selected = new IntBitSet();
        counts = new ObjectIndexMap<>();
        groupedIndices = new IntMap<>();
        this.context = context;
    }
    /**
     * accepts an event
     */
    final boolean accept(int index) {
        // populate the indices buffer if not
        computeMatches();
        // An event is accepted when the subclass matches it directly or when computeMatches put it
        // into selected, so the accepted set can be larger than the matched set.
        if (matches(index)) {
            return true;
        }
        return selected.contains(index);
    }

    /**
     * accepts an event
     */
    protected abstract boolean matches(int i);

    private int[] computeIndices() {
        if (null == matchedIndices) {
            // The two caches are filled together in the loop below, so groups that exist while the
            // array is still null break that pairing, and Checks.fail is called.
            if(!groupedIndices.isEmpty()){
                Checks.fail();
            }
            IntBuffer list = new IntBuffer();
            EventTableModel index = context.getProfilingContext().getEventTableModel();
            IntIntMap rowIndex = index.rowIndex;
            for (int i : index.sortedRows) {
                if (accept(i)) {
                    list.add(i);
                    // From here on, i is the table-local row. For example, global 57 mapping to
                    // local row 3 of table id 2 adds 57 to the flat list and 3 to group 2.
                    i = rowIndex.get(i);
                    int typeId = index.getTableForRow(i).id;
                    IntBuffer indices = groupedIndices.get(typeId);
                    if (null == indices) {
                        indices = new IntBuffer();
                        groupedIndices.put(typeId, indices);
                    }
                    indices.add(i);
                }
            }
            this.matchedIndices = list.toArray();
        }
        return matchedIndices;
    }

    /**
     * Returns the local rows of type that the filter accepts, in sortedRows order. A table with no
     * accepted rows gets IntBuffer.EMPTY rather than null.
     */
    @NotNull
    IntBuffer indicesOf(@NotNull EventTable type) {
        computeIndices();
        return Nulls.orDefault(groupedIndices.get(type.id), IntBuffer.EMPTY);
    }

    /**
     * return a given filter indices or a {@link EventTableModel#sortedRows} if the filter is null
     */
    @NotNull
    public static int[] getIndices(@NotNull EventTableModel index, @Nullable EventFilter filter) {
        // Without a filter every sorted row is returned; with one, the filter's cached accepted
        // global indices are returned.
        int[] indices = filter == null ? index.sortedRows : filter.computeIndices();
        return indices;
    }

    /**
     * allows to check if any event will be included
     */
    public static boolean isIncluded(@NotNull EventTable type, @Nullable EventFilter filter) {
        if (filter == null) {
            return true;
        }
        // Stops at the first accepted row, so the cost runs from one accept call up to the table's
        // size. A table with no rows gives false.
        IndexIterator iterator = type.indexIterator();
        while (iterator.hasNext()) {
            int index = iterator.nextIndex();
            if (filter.accept(index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * computes the selected indices and the per-table counts
     */
    private void computeMatches() {
        if (computed) {
            return;
        }
        EventTableModel index = context.getProfilingContext().getEventTableModel();
        // found indices
        for (EventTable type : index.getTables()) {
            // Only tables with a tree column take part in marking, but the count pass below still
            // counts matched events in the others.
            if (null == type.getTreeColumn()) {
                continue;
            }
            IndexIterator iterator = type.indexIterator();
            while (iterator.hasNext()) {
                int globalIndex = iterator.nextIndex();
                if (!matches(globalIndex)) {
                    continue;
                }
                int localIndex = index.rowIndex.get(globalIndex);
                TreeNode.markRow(type, localIndex, selected);
            }
        }
        // counts
        counts.clear();
        // Counts are rebuilt from scratch, and an event counts once if it matches or is in
        // selected. For example, 3 matches plus 2 events that are only marked give a table a count
        // of 5.
        for (EventTable type : index.getTables()) {
            IndexIterator iterator = type.indexIterator();
            while (iterator.hasNext()) {
                int globalIndex = iterator.nextIndex();
                if (matches(globalIndex) || selected.contains(globalIndex)) {
                    counts.add(type, 1);
                }
            }
        }
        computed = true;
    }

    public final int countOf(@NotNull EventTable type) {
        computeMatches();
        return counts.get(type);
    }

    @NotNull
    public abstract SampleFilter createEventList();

    @NotNull
    final NodeKind createView(@NotNull List<? extends EventTable> types) { return createList(types); }

    @NotNull
    final NodeKind createList(@NotNull List<? extends EventTable> types) {
        // The NodeKind is built on the first call (through createView or createList) and reused
        // afterwards, so later calls ignore their types argument.
        if (null == filterList) {
            filterList = new NodeKind(types, this);
        }
        return filterList;
    }
    /**
     * Both bounds are inclusive: with start 10 and end 20, the values 10 and 20 pass and 21 fails.
     */
    protected static boolean inRange(long start, long end, long value) {
        return value >= start && value <= end;
    }

    protected static boolean isInRange(long start, long end, long value) { return inRange(start, end, value); }
}
