/*
 * Holds MethodInfo entries by integer id, each built from a raw MethodRecord: addRecord resolves
 * the record's string ids through the StringTable, remaps names through the class pool and asks
 * the MethodMatcher whether to mark the method. Records arrive from protobuf builders through
 * fillRecord or directly through addRecord and put; buildRecord writes an entry's kept raw record
 * back into a proto. The copy constructor starts from the source table and, when the class pool
 * config or matcher differs, adds a listener that feeds each key and value it receives back
 * through addRecord with the value's raw record.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.config.ClassName;
import com.alvero.config.MethodDescriptor;
import com.alvero.config.MethodRef;
import com.alvero.config.ObfuscationMapper;
import com.alvero.protocol.generated.MethodRecordProto;
import com.alvero.protocol.generated.MethodTableProto;
import com.alvero.support.Strings;
import com.alvero.ui.MethodMatcher;

public final class MethodTable extends RecordList<MethodInfo, MethodTableProto, MethodRecordProto.Builder> {
  /**
   * Shared descriptor for parameter strings that are empty or "()", built with the identity
   * mapping.
   */
  private final MethodDescriptor NO_ARGS_SIGNATURE = MethodDescriptor.remap(ObfuscationMapper.IDENTITY, "()");

  @NotNull
  private final StringTable stringTable;

  @NotNull
  private final MethodMatcher matcher;

  @NotNull
  private final ObfuscationMapper classPool;

  public MethodTable(
      @NotNull StringTable stringTable,
      @NotNull MethodMatcher matcher,
      @NotNull ObfuscationMapper classPool) {
    super(MethodTableProto.getDefaultInstance());

    this.stringTable = stringTable;
    this.matcher = matcher;
    this.classPool = classPool;
  }

  public MethodTable(
      @NotNull MethodTable source,
      @NotNull StringTable stringTable,
      @NotNull MethodMatcher matcher,
      @NotNull ObfuscationMapper classPool) {
    super(source);

    this.stringTable = stringTable;
    this.matcher = matcher;
    this.classPool = classPool;

    if (!source.classPool.getConfig().equals(this.classPool.getConfig())
        || !source.matcher.equals(this.matcher)) {
      addListener((com.alvero.ae.statistics.SparseArray.IndexedConsumer<MethodInfo>) (key, value) -> addRecord(key, value.getRecord()));
    }
  }

  void fillRecord(int index, @NotNull MethodRecordProto.Builder builder) {
    addRecord(index, new MethodRecord(
        builder.getMethodName(),
        builder.getParameters(),
        builder.getClassName(),
        builder.getReturnType(),
        builder.getSourceName(),
        builder.getMask()));
  }

  public void addRecord(int index, @NotNull MethodRecord record) {
    ClassName clazz = ClassName.remap(classPool, stringTable.getStringOrUnknown(record.className));
    String s = stringTable.getRecord(record.parameters);
    // Other strings are made readable first, so a raw "(I)V" is stored as "(int)" before
    // remapping.
    MethodDescriptor signature = Strings.isEmpty(s) || ("()".equals(s))
        ? NO_ARGS_SIGNATURE
        : MethodDescriptor.remap(classPool, MethodInfo.toReadableSignature(s, true));

    ClassName returnType = ClassName.remap(classPool, stringTable.getStringOrUnknown(record.returnType));
    MethodRef method = MethodRef.remap(classPool, clazz, signature, stringTable.getStringOrUnknown(record.methodName));

    // Marking uses the remapped class, name and descriptor, so a different class pool can change
    // which methods are marked.
    boolean marked = matcher.matches(clazz.getFullName(), method.getName(), signature.getDescriptor());

    MethodInfo info = new MethodInfo(
        index,
        record,
        clazz,
        method,
        signature,
        returnType,
        classPool.mapLocalName(stringTable.getRecord(record.sourceName), clazz.getFullName()),
        marked);

    setRecord(index, info);
  }

  public int reserveSlot() {
    // An empty table gives key 1 and a table of size 5 gives key 5; a null entry is stored at that
    // key to occupy the slot.
    int key = Math.max(size(), 1); // do not add records with zero position in method table
    setRecord(key, (MethodInfo)null);
    return key;
  }

  @Nullable2
  public MethodRecordProto buildRecord(int index, @NotNull MethodRecordProto.Builder builder) {
    // Empty or reserved slots yield null instead of a proto.
    MethodInfo mi = getRecord(index);
    if (mi == null) {
      return null;
    }

    MethodRecord mr = mi.getRecord();
    return builder
        .setClassName(mr.className)
        .setMethodName(mr.methodName)
        .setParameters(mr.parameters)
        .setReturnType(mr.returnType)
        .setSourceName(mr.sourceName)
        .setMask(mr.mask)
        .build();
  }



  @Override
  @NotNull
  public MethodInfo requireRecord(final int index) { return super.requireRecord(index); }

  /**
   * put and nextId are aliases of addRecord and reserveSlot.
   */
  public void put(int index, @NotNull MethodRecord record) { addRecord(index, record); }

  public int nextId() { return reserveSlot(); }

  @Nullable2
  public MethodInfo getMethod(int index) { return getRecord(index); }
}
