/*
 * A table with no records: clearing does nothing, each toMessage returns the default Empty
 * message, and indexing comes from createEmptyIterator. Its meta is the default
 * DatabaseMetaTableProto, which dbStats prints for this table even in non-detailed mode.
 */
package com.alvero.graph;

import com.google.protobuf.Empty;
import com.alvero.protocol.generated.DatabaseMetaTableProto;

import org.jetbrains.annotations.NotNull;

public final class EmptyTable extends IndexedTable<DatabaseMetaTableProto, Empty.Builder> {

  public EmptyTable() {
    super(DatabaseMetaTableProto.getDefaultInstance());
  }

  public EmptyTable(@NotNull EmptyTable other) {
    super(other);
  }

  @Override
  void clear() {
    // ignore
  }

  @Override
  void clearRecord(int i) {
    // ignore
  }

  @Override
  void fillRecord(int i, @NotNull Empty.Builder empty) {
  }

  @Override
  @NotNull
  public Empty toMessage(int i, @NotNull Empty.Builder builder) {
    return Empty.getDefaultInstance();
  }

  @Override
  @NotNull
  public IndexIterator indexIterator() {
    return createEmptyIterator();
  }

}
