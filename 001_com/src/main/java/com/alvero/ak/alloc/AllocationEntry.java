/*
 * Wraps one data object, such as a thread record, query key, call frame, source row or marker,
 * together with a non-empty array of per-column long values so it can serve as a table row. The
 * public constructors adapt their arguments and delegate to the private constructor, which
 * validates and stores everything. That constructor stores the same data object in four public
 * fields and the optional thread in two.
 */
package com.alvero.ak.alloc;

import com.alvero.util2.Checks;
import com.alvero.query.QueryKey;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.CallFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table row wrapping a data object together with its per-column values.
 */
public final class AllocationEntry implements Row {
    /**
     * Shared zero-length array, passed by RowModelBase as the initial contents of its observed
     * tree.
     */
    @NotNull
    public static final AllocationEntry[] EMPTY2 = new AllocationEntry[0];
    @NotNull
    public final Object data;
    @NotNull
    public final Object item;
    @NotNull
    public final Object payload;
    @NotNull
    public final Object record;
    @Nullable
    public final ThreadRecord owner;
    @Nullable
    public final ThreadRecord thread;
    @NotNull
    final long[] values;

    private AllocationEntry(@Nullable ThreadRecord row, @NotNull Object dataObject, @NotNull long[] data) {
        if (dataObject == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (data == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // A zero-length value array is reported through Checks.fail before any field is assigned.
        if (data.length <= 0) {
            Checks.fail();
        }

        // owner and thread always refer to the same record, or are both null.
        owner = row;
        thread = row;
        this.data = dataObject;
        item = dataObject;
        payload = dataObject;
        record = dataObject;
        // The caller's array is stored without copying, so later writes to it show through this
        // row.
        values = data;
    }

    public AllocationEntry(@NotNull ThreadRecord _row, long[] frame) {
        this(_row, (Object) _row, frame);
        if (_row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    public AllocationEntry(@Nullable ThreadRecord owner, QueryKey data, long[] values) {
        this(owner, (Object) data, values);
    }

    public AllocationEntry(CallFrame data, long[] values) {
        this((ThreadRecord) null, (Object) data, values);
    }

    public AllocationEntry(@NotNull PlainRow data) {
        this(null, data, data.weights);
        if (data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    public AllocationEntry(com.alvero.ak.arrayview.ObjectMarker data, long measurement0, long measurement1) {
        // Builds a two-column row, with measurement0 in column 0 and measurement1 in column 1.
        this(null, data, new long[]{measurement0, measurement1});
    }

    public AllocationEntry(@NotNull ThreadRecord _row, CallFrame data, long[] values) {
        this(_row, (Object) data, values);
        if (_row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    @Override
    public String toString() {
        // Only the wrapped data appears here; the thread and the values are left out.
        return "RowData@" + Integer.toHexString(hashCode()) + "{myData=" + data + '}';
    }
}
