/*
 * Supplies exception throw counts as a summable metric, reading them from the ExceptionCollection
 * exposed by the database state. The base metric's per-sample and per-thread lookups throw
 * instead. An optional index map redirects ordinal indexes before they reach the collection's
 * count lookup.
 */
package com.alvero.ak.exceptions;

import com.alvero.graph.Database;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ValueAsIsMetric;
import app.hash.IntIntMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExceptionCountMetric extends ValueAsIsMetric {
    @NotNull private final Database context;
    @Nullable private final IntIntMap indexMapper;
    public ExceptionCountMetric(@NotNull Database context, @Nullable IntIntMap indexMapper) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.context = context;
        this.indexMapper = indexMapper;
    }

    /**
     * Fetched from the database state on each call rather than held in a field.
     */
    @NotNull
    public final ExceptionCollection getExceptionCollection() {
        ExceptionCollection ___result = context.getState().getSymbols();
        if (___result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ___result;
    }

    @Override
    public final long getSampleValue(int index) {
        throw new UnsupportedOperationException(); // should not be used
    }

    @Override
    public final long getValueFor(@NotNull ThreadRecord thread, int ordinalIndex) {
        if (thread == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        throw new UnsupportedOperationException(); // should not be used
    }

    @Override
    @NotNull
    public String getName() {
        return "Count";
    }

    @Override
    @NotNull
    public final String getTooltipText() {
        return "Exception throw count";
    }

    @Override
    public boolean isSummable() {
        return true;
    }

    /**
     * Total of all loaded records, with no thread or class filter applied.
     */
    public final long getTotal() {
        return getExceptionCollection().getTotalCount();
    }

    /**
     * Without a mapper the index is returned unchanged. With a mapper, a mapped value of 0 is
     * treated as no mapping and the original index is kept. Example: with 3 mapped to 8,
     * mapIndex(3) returns 8.
     */
    public final int mapIndex(int ordinalIndex) {
        if (indexMapper == null) {
            return ordinalIndex;
        }
        final int mapped = indexMapper.get(ordinalIndex);
        return mapped != 0 ? mapped : ordinalIndex;
    }

}
