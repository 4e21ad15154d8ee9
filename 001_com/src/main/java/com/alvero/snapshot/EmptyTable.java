/*
 * A table with no records of its own. Its meta is the default meta-table message, and clearing and
 * filling do nothing. buildRecord returns the shared default Empty message for any index, and
 * iteration yields the base class's empty cursor. Database.describe prints the meta of such a
 * table even in the short summary.
 */
package com.alvero.snapshot;

import com.google.protobuf.Empty;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.DatabaseMetaTableProto;

public final class EmptyTable extends MetaRecordList<com.alvero.protocol.generated.DatabaseMetaTableProto, com.google.protobuf.Empty.Builder> {
  public EmptyTable() {
    super(DatabaseMetaTableProto.getDefaultInstance());
  }

  public EmptyTable(@NotNull EmptyTable another) {
    // Java requires the base-class copy to run first, so the null check happens only after
    // super(another).
    super(another);
    if (another == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  void clear() {
  }

  @Override
  void clearAt(int index) {
  }

  void fillRecord(int index, @NotNull Empty.Builder builder) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
  }

  @NotNull
  public Empty buildRecord(int index, @NotNull Empty.Builder builder) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      Empty instance = Empty.getDefaultInstance();
      if (instance == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return instance;
      }
    }
  }

  @Override
  @NotNull
  public MetaRecordList.IntCursor intIterator() {
    MetaRecordList.IntCursor cursor = emptyIntIterator();
    if (cursor == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return cursor;
    }
  }
}
