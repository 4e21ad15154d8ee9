/*
 * Stores one call count per record index in a long-valued table and converts between that table
 * and count records. fillRecord copies a record builder's count into slot i, and buildRecord reads
 * slot i back into the given builder and builds it, both by forwarding to the count-specific
 * methods.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CallCountingRecordProto;
import com.alvero.protocol.generated.CallCountingTableProto;

/**
 * Table of call counts stored as long values.
 */
public final class CallCountingTable extends LongValueTable<CallCountingTableProto, CallCountingRecordProto.Builder> {
  public CallCountingTable() {
    // 1048576 is passed on as the table size.
    this(1048576);
  }

  public CallCountingTable(int size) {
    super(CallCountingTableProto.getDefaultInstance(), size);
  }

  public CallCountingTable(@NotNull CallCountingTable table) {
    super(table);
  }

  void fillCountingRecord(int i, @NotNull CallCountingRecordProto.Builder builder) {
    setValue(i, builder.getCount());
  }

  @NotNull
  public CallCountingRecordProto buildCountingRecord(int i, @NotNull CallCountingRecordProto.Builder builder) {
    // The builder is used as given, so any other fields already set on it stay in the built
    // record.
    return builder.setCount(getValue(i)).build();
  }

  @Override
  void fillRecord(int i, @NotNull CallCountingRecordProto.Builder builder) {
    fillCountingRecord(i, builder);
  }

  @NotNull
  @Override
  public Message buildRecord(int i, @NotNull CallCountingRecordProto.Builder builder) {
    return buildCountingRecord(i, builder);
  }
}
