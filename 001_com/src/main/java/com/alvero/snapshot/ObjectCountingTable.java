/*
 * Stores count and size pairs by index as CountSize records. fillRecord reads them from
 * ObjectCountingRecordProto builders, and buildRecord writes them back, returning null for an
 * empty index.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.protocol.generated.ObjectCountingRecordProto;
import com.alvero.protocol.generated.ObjectCountingTableProto;

public final class ObjectCountingTable extends RecordList<CountSize, ObjectCountingTableProto, ObjectCountingRecordProto.Builder> {
  public ObjectCountingTable() {
    super(ObjectCountingTableProto.getDefaultInstance());
  }

  public ObjectCountingTable(final @NotNull ObjectCountingTable obj) {
    super(obj);
  }

  /**
   * The proto's count goes into myCount and its size into mySize, the same fields buildRecord
   * writes back.
   */
  protected void fillRecord(int i, final @NotNull ObjectCountingRecordProto.Builder builder) {
    setRecord(i, new CountSize(builder.getCount(), builder.getSize()));
  }

  public @Nullable2 ObjectCountingRecordProto buildRecord(int i, final @NotNull ObjectCountingRecordProto.Builder builder) {
    CountSize entry = getRecord(i);
    return entry == null ? null : builder.setCount(entry.myCount).setSize(entry.mySize).build();
  }


}
