package com.alvero.snapshot;

import com.google.protobuf.Empty;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.ProfilingModeTableProto;

/**
 * A table with no records: it only carries its meta message (the profiling modes of the
 * snapshot), so clearing and filling do nothing and its cursor yields nothing.
 */
public final class ProfilingModeTable extends MetaRecordList<ProfilingModeTableProto, Empty.Builder> {
  public ProfilingModeTable() {
    super(ProfilingModeTableProto.getDefaultInstance());
  }

  public ProfilingModeTable(@NotNull ProfilingModeTable other) {
    super(other);
  }

  /**
   * Merges the fields that the given modes set into the current meta; fields they leave unset
   * keep their values.
   */
  public void addModes(@NotNull ProfilingModeTableProto.Builder modes) {
    // Protobuf merging overwrites the singular fields that modes sets and appends its repeated
    // fields to the ones already in the meta.
    setMeta(ProfilingModeTableProto.newBuilder(getMeta()).mergeFrom(modes.build()).build());
  }

  @Override
  void clear() {
  }

  @Override
  void clearAt(int index) {
  }

  @Override
  void fillRecord(int index, @NotNull Empty.Builder builder) {
  }

  @Override
  @NotNull
  public Empty buildRecord(int index, @NotNull Empty.Builder builder) {
    // Always the shared default instance, because Empty has no fields; the builder is ignored.
    return Empty.getDefaultInstance();
  }

  @Override
  @NotNull
  public MetaRecordList.IntCursor intIterator() {
    // No records to walk, which matches clear and fillRecord doing nothing.
    return emptyIntIterator();
  }
}
