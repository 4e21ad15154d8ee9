/*
 * An IndexedTable for profiling-mode metadata that keeps no records: clearing and filling do
 * nothing, each record message is the empty message, and its index iterator is empty.
 */
package com.alvero.graph;

import com.google.protobuf.Empty;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import org.jetbrains.annotations.NotNull;

public final class ProfilingModeTable extends IndexedTable<ProfilingModeTableProto, Empty.Builder> {

  public ProfilingModeTable() {
    super(ProfilingModeTableProto.getDefaultInstance());
  }

  public ProfilingModeTable(final @NotNull ProfilingModeTable other) {
    super(other);
  }


  @Override
  void clear() {
  }

  @Override
  void fillRecord(final int field, final Empty.@NotNull Builder builder) {
  }

  @Override
  public @NotNull Empty toMessage(final int field, final Empty.@NotNull Builder builder) {
    return Empty.getDefaultInstance();
  }

  @Override
  public @NotNull IndexIterator indexIterator() {
    return createEmptyIterator();
  }

  @Override
  void clearRecord(final int field) {
  }
}
