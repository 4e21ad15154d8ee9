/*
 * Stores one long count per record id in a long table and converts it to and from
 * AllocObjectCountRecordProto messages: fillRecord copies a record's count into the table, and
 * toMessage writes the stored count into the given builder and builds it.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.AllocObjectCountRecordProto;
import com.alvero.protocol.generated.AllocObjectCountTableProto;

import org.jetbrains.annotations.NotNull;

public final class AllocObjectCountTable extends AbstractLongTable {

  public AllocObjectCountTable() {
    super(AllocObjectCountTableProto.getDefaultInstance(), ONE_MB);
  }

  public AllocObjectCountTable(@NotNull AllocObjectCountTable source) {
    super(source);
  }

  void writeRecord(int id, @NotNull AllocObjectCountRecordProto.Builder record) {
    setValue(id, record.getCount());
  }

  public @NotNull AllocObjectCountRecordProto buildRecord(
      int id, @NotNull AllocObjectCountRecordProto.Builder record) {
    return record.setCount(getValue(id)).build();
  }

  /**
   * The base table passes untyped builders, so the cast requires an AllocObjectCountRecordProto
   * builder and throws ClassCastException for any other kind.
   */
  @Override
  void fillRecord(int id, @NotNull GeneratedMessage.Builder record) {
    writeRecord(id, (AllocObjectCountRecordProto.Builder) record);
  }

  @Override
  public @NotNull Message toMessage(int id, @NotNull GeneratedMessage.Builder record) {
    return buildRecord(id, (AllocObjectCountRecordProto.Builder) record);
  }
}
