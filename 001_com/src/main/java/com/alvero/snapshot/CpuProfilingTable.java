/*
 * Stores CPU time and entry count per index in two parallel PagedLongArrays, with the table
 * metadata held in the CpuProfilingTableProto meta. Every write, including the setter aliases,
 * clearAt and fillRecord, goes through setValues, so both arrays are written together and size is
 * read from cpuTimes alone. buildRecord reads both values back into a proto builder. The copy
 * constructor uses copy-on-write array copies, so the copy and the original can change
 * independently.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CpuProfilingRecordProto;
import com.alvero.protocol.generated.CpuProfilingTableProto;

public final class CpuProfilingTable extends MetaRecordList<CpuProfilingTableProto, CpuProfilingRecordProto.Builder> {
  @NotNull private final PagedLongArray cpuTimes;
  @NotNull private final PagedLongArray entryCounts;

  public CpuProfilingTable() {
    super(CpuProfilingTableProto.getDefaultInstance());
    cpuTimes = PagedLongArray.create();
    entryCounts = PagedLongArray.create();
  }

  public CpuProfilingTable(@NotNull CpuProfilingTable other) {
    super(other);
    cpuTimes = other.cpuTimes.copy();
    entryCounts = other.entryCounts.copy();
  }

  public void setValues(int idx, long cpuTimeNs, long entryCount) {
    cpuTimes.set(idx, cpuTimeNs);
    entryCounts.set(idx, entryCount);
  }

  public int size() {
    // Size is the highest index ever written plus one. Indices below it that were never written
    // read as 0.
    return cpuTimes.getSize();
  }

  public long getCpuTimeNs(int idx) {
    return cpuTimes.get(idx);
  }

  public long getEntryCount(int idx) {
    return entryCounts.get(idx);
  }

  @Override
  void clearAt(int idx) {
    // Clearing writes zeros, so the size does not shrink.
    setValues(idx, 0, 0);
  }

  @Override
  public void clear() {
    cpuTimes.clear();
    entryCounts.clear();
  }

  public boolean hasRecords() {
    return size() != 0;
  }

  void fillRecord(int idx, @NotNull CpuProfilingRecordProto.Builder builder) {
    // Negative CPU times are clamped to 0, so -5 is stored as 0. The entry count is stored as
    // given.
    setValues(idx, Math.max(builder.getCpuTimeNs(), 0), builder.getEntryCount());
  }

  public @NotNull CpuProfilingRecordProto buildRecord(int index, @NotNull CpuProfilingRecordProto.Builder builder) {
    return builder
        .setCpuTimeNs(getCpuTimeNs(index))
        .setEntryCount(getEntryCount(index))
        .build();
  }

  @Override
  public @NotNull IntCursor intIterator() {
    // The cursor covers every index below size, including ones never written or cleared to zero.
    return new CountingIntCursor(0, size());
  }



  public boolean hasData() { return hasRecords(); }

  // Names under which the JFR readers store CPU times (entry count second) and the table's meta.
  public void setTimes(int idx, long cpuTimeNs, long entryCount) { setValues(idx, cpuTimeNs, entryCount); }

  public long getTime(int idx) { return getCpuTimeNs(idx); }

  public void setCpuInfo(@NotNull CpuProfilingTableProto meta) { setMeta(meta); }

  public void setProfilingTable(@NotNull CpuProfilingTableProto meta) { setMeta(meta); }


  public boolean isNotEmpty() { return hasRecords(); }

  public void setSample(int idx, long cpuTimeNs, long entryCount) { setValues(idx, cpuTimeNs, entryCount); }
}
