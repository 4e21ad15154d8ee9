/*
 * Keeps a class name id and a method index for each record index, packed into one long through
 * PackedIds, and converts between that table and class-and-method records. fillRecord packs the
 * builder's two fields into slot i. buildRecord unpacks slot i into the builder, while
 * getClassAndMethod returns the packed long as is.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.ClassAndMethodRecordProto;
import com.alvero.protocol.generated.ClassAndMethodTableProto;

/**
 * Table of class name and method index pairs packed into long values.
 */
public final class ClassAndMethodTable extends LongValueTable<ClassAndMethodTableProto, ClassAndMethodRecordProto.Builder> {
  public ClassAndMethodTable() {
    super(ClassAndMethodTableProto.getDefaultInstance(), BYTES_PER_MB);
  }

  public ClassAndMethodTable(@NotNull ClassAndMethodTable list) {
    super(list);
  }

  void fillClassAndMethodRecord(int i, @NotNull ClassAndMethodRecordProto.Builder builder) {
    setValue(i, PackedIds.pack(builder.getClassName(), builder.getMethodIndex()));
  }

  @NotNull
  public ClassAndMethodRecordProto buildClassAndMethodRecord(int i, @NotNull ClassAndMethodRecordProto.Builder builder) {
    long packed = getValue(i);
    // The class name comes from the low 32 bits and the method index from the high 32 bits, so a
    // stored 0x0000000500000003 yields class name 3 and method index 5.
    return builder.setClassName(PackedIds.low(packed)).setMethodIndex(PackedIds.high(packed)).build();
  }

  @Override
  void fillRecord(int i, @NotNull ClassAndMethodRecordProto.Builder builder) {
    fillClassAndMethodRecord(i, builder);
  }

  @NotNull
  @Override
  public Message buildRecord(int i, @NotNull ClassAndMethodRecordProto.Builder builder) {
    return buildClassAndMethodRecord(i, builder);
  }

  /**
   * The result is still packed; split it with PackedIds.low and PackedIds.high.
   */
  public long getClassAndMethod(int node) { return getValue(node); }
}
