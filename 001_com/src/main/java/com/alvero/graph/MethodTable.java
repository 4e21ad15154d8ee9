/*
 * Builds Method objects from MethodRecords by looking up each index in the StringTable, making
 * refs through the ClassResolver and asking the ColumnModel whether the method is flagged. Records
 * come in either from protobuf builders through fillRecord or directly through addMethodRecord.
 * toMessage writes the same ints back out from the stored record. A table copied with a different
 * resolver or filter rebuilds each copied entry through a listener.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.MethodRecordProto;
import com.alvero.protocol.generated.MethodTableProto;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;
import com.alvero.reference.MethodDescriptor;
import com.alvero.reference.MethodRef;
import com.alvero.ui.ColumnModel;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MethodTable extends RecordTable {
  /**
   * Methods whose parameter string is empty or "()" share this one descriptor instance within the
   * table.
   */
  private final MethodDescriptor NO_ARGS_SIGNATURE;
  @NotNull
  private final ClassResolver classNames;
  @NotNull
  private final ColumnModel classFilter;
  @NotNull
  private final StringTable strings;

  public MethodTable(@NotNull StringTable strings, @NotNull ColumnModel classFilter, @NotNull ClassResolver classNames) {
    super(MethodTableProto.getDefaultInstance());

    this.NO_ARGS_SIGNATURE = MethodDescriptor.of(ClassResolver.OBJECT, "()");

    this.strings = strings;
    this.classFilter = classFilter;
    this.classNames = classNames;
  }

  public MethodTable(@NotNull MethodTable original, @NotNull StringTable strings, @NotNull ColumnModel classFilter, @NotNull ClassResolver classNames) {
    super(original);
    this.NO_ARGS_SIGNATURE = MethodDescriptor.of(ClassResolver.OBJECT, "()");

    this.strings = strings;
    this.classFilter = classFilter;
    this.classNames = classNames;
    // records copied from the original must be resolved again when the resolver or the filter differs
    if (!original.classNames.getId().equals(this.classNames.getId())
     || !original.classFilter.equals(this.classFilter)) {
      // The listener rebuilds a Method from its stored MethodRecord, so the refs come from this
      // table's resolver and flagged comes from this table's filter.
      this.addListener((ordinal, method) -> {
        this.addMethodRecord(ordinal, ((Method) method).getRecord());
      });
    }

  }

  void addMethodFromBuilder(int ordinal, @NotNull MethodRecordProto.Builder methodBuilder) {
    MethodRecord record = new MethodRecord(methodBuilder.getMethodName(), methodBuilder.getParameters(), methodBuilder.getClassName(), methodBuilder.getReturnType(), methodBuilder.getSourceName(), methodBuilder.getMask());
    this.addMethodRecord(ordinal, record);
  }

  /**
   * Parameters are formatted with dotted names before the descriptor is made. Example:
   * "(Ljava/lang/String;)V" becomes "(java.lang.String)". The source name is resolved together
   * with the class's internal name.
   */
  public void addMethodRecord(int ordinal, @NotNull MethodRecord record) {
    ClassRef className = ClassRef.of(this.classNames, this.getString(record.className));
    // Read without getString's fallback, unlike the class, return type and method name.
    String parameters = (String)this.strings.findRecord(record.parameters);
    MethodDescriptor signature;
    if (!StringUtils.isEmpty(parameters) && !"()".equals(parameters)) {
      String formattedParameters = Method.formatSignature(parameters, true);
      signature = MethodDescriptor.of(this.classNames, formattedParameters);
    } else {
      signature = this.NO_ARGS_SIGNATURE;
    }

    ClassRef returnType = ClassRef.of(this.classNames, this.getString(record.returnType));
    MethodRef method = MethodRef.create(this.classNames, className, signature, this.getString(record.methodName));
    boolean flagged = this.classFilter.isIncluded(className.getInternalName(), method.getName(), signature.getDescriptor());
    Method methodModel = new Method(ordinal, record, className, method, signature, returnType, this.classNames.resolve((String)this.strings.findRecord(record.sourceName), className.getInternalName()), flagged);
    this.addRecord(ordinal, methodModel);
  }

  /**
   * An index with no string becomes a placeholder. Example: index 7 gives "unknown_7".
   */
  @NotNull
  private String getString(int index) {
    String result = (String)this.strings.findRecord(index);
    if (result == null) {
      result = "unknown_" + index;
    }

    return result;
  }

  /**
   * Reserves a slot holding a null Method. Because of Math.max, ordinal 0 is never handed out: an
   * empty table yields 1 and a table with 5 records yields 5.
   */
  public int allocateIndex() {
    int result = Math.max(this.getRecordCount(), 1);
    this.addRecord(result, (Method)null);
    return result;
  }

  @Nullable
  public MethodRecordProto buildMethodRecord(int ordinal, @NotNull MethodRecordProto.Builder builder) {
    // Returns null when findRecord yields no Method for the ordinal; otherwise it copies the
    // record's six ints unchanged.
    Method item = (Method)this.findRecord(ordinal);
    if (item == null) {
      return null;
    } else {
      MethodRecord record = item.getRecord();
      return builder.setClassName(record.className).setMethodName(record.methodName).setParameters(record.parameters).setReturnType(record.returnType).setSourceName(record.sourceName).setMask(record.mask).build();
    }
  }

  @Override
  void fillRecord(int ordinal, @NotNull GeneratedMessage.Builder builder) {
    this.addMethodFromBuilder(ordinal, (MethodRecordProto.Builder)builder);
  }

  @Override
  @Nullable
  public Message toMessage(int ordinal, @NotNull GeneratedMessage.Builder builder) {
    return this.buildMethodRecord(ordinal, (MethodRecordProto.Builder)builder);
  }

}
