/*
 * Holds the CPU time and entry count for each record index of a CPU profiling table in two
 * parallel SparseLongArrays, and moves them in and out of CpuProfilingRecordProto builders. Both
 * arrays are written together through setRecord, so they grow to the same size, and size is one
 * past the highest index written. The table's metadata proto is replaced through
 * setProfilingTable.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.CpuProfilingRecordProto;
import com.alvero.protocol.generated.CpuProfilingTableProto;

import org.jetbrains.annotations.NotNull;

public final class CpuProfilingTable extends IndexedTable
{
    /**
     * Keyed by record index; indices never written read as 0.
     */
    @NotNull
    private final SparseLongArray cpuTimes;
    @NotNull
    private final SparseLongArray entryCounts;

    public CpuProfilingTable() {
        super(CpuProfilingTableProto.getDefaultInstance());
        this.cpuTimes = SparseLongArray.createDefault();
        this.entryCounts = SparseLongArray.createDefault();
    }

    public CpuProfilingTable(@NotNull final CpuProfilingTable other) {
        if (other == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        super(other);
        // The copies share chunks with the source until either side writes to one, so copying is
        // cheap and later writes on either table do not reach the other.
        this.cpuTimes = other.cpuTimes.copy();
        this.entryCounts = other.entryCounts.copy();
    }

    public void setRecord(final int idx, final long cpuTimeNs, final long entryCount) {
        this.cpuTimes.setValue(idx, cpuTimeNs);
        this.entryCounts.setValue(idx, entryCount);
    }

    public int size() {
        // setRecord(5, ...) on an empty table makes size 6, and indices 0 to 4 read 0.
        return this.cpuTimes.getSize();
    }

    public long getCpuTimeNs(final int idx) {
        return this.cpuTimes.getValue(idx);
    }

    public long getEntryCount(final int idx) {
        return this.entryCounts.getValue(idx);
    }

    @Override
    void clearRecord(final int idx) {
        // Zeroes both values but does not shrink size.
        this.setRecord(idx, 0L, 0L);
    }

    @Override
    public void clear() {
        this.cpuTimes.clear();
        this.entryCounts.clear();
    }

    public boolean isNotEmpty() {
        // Any write, even of zeros, makes the table non-empty, because size grows on every
        // setRecord.
        return this.size() != 0;
    }

    void putRecord(final int idx, @NotNull final CpuProfilingRecordProto.Builder builder) {
        if (builder == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // A negative CPU time is stored as 0; the entry count is stored as given.
        this.setRecord(idx, Math.max(builder.getCpuTimeNs(), 0L), builder.getEntryCount());
    }

    @NotNull
    public CpuProfilingRecordProto buildRecord(final int idx, @NotNull final CpuProfilingRecordProto.Builder builder) {
        if (builder == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        CpuProfilingRecordProto record =
                builder.setCpuTimeNs(this.getCpuTimeNs(idx)).setEntryCount(this.getEntryCount(idx)).build();
        if (record == null)
            throw new IllegalStateException("Method must not return null");
        return record;
    }

    @Override
    @NotNull
    public IndexedTable.IndexIterator indexIterator() {
        // Covers every index below size, including ones never written, which produce records with
        // zero values.
        return new IndexedTable.RangeIndexIterator(0, this.size());
    }

    @Override
    void fillRecord(int idx, @NotNull GeneratedMessage.Builder builder) {
        if (builder == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // The builder must be a CpuProfilingRecordProto.Builder, otherwise the cast throws
        // ClassCastException.
        putRecord(idx, (CpuProfilingRecordProto.Builder) builder);
    }

    @Override
    @NotNull
    public Message toMessage(int idx, @NotNull GeneratedMessage.Builder builder) {
        if (builder == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        CpuProfilingRecordProto record = buildRecord(idx, (CpuProfilingRecordProto.Builder) builder);
        if (record == null)
            throw new IllegalStateException("Method must not return null");
        return record;
    }

    public void setProfilingTable(@NotNull CpuProfilingTableProto meta) { setMeta(meta); }
}
