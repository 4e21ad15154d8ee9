/*
 * Formats and sorts heap objects of the wrapper and atomic types listed in boxedTypeNames,
 * treating the object's primitive field at index 0 as its value. isBoxedType lets callers choose
 * this reader by exact class name. writeValue and sortKey build a FormattedValue from that field,
 * while valueString formats the raw field bits directly against the field's primitive type.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.support.CollectionUtils;
import com.alvero.roots.view.FormattedValue;
import com.alvero.ui.TextOutput;

import java.util.HashSet;

public class BoxedValueReader extends ValueFormatter {
  /**
   * Holds exact fully qualified names, so a subclass or nested class name does not match.
   */
  static final HashSet<String> boxedTypeNames = new HashSet<String>();

  static {
    CollectionUtils.addAll(boxedTypeNames, "java.lang.Boolean",
                           "java.lang.Byte",
                           "java.lang.Character",
                           "java.lang.Double",
                           "java.lang.Float",
                           "java.lang.Integer",
                           "java.lang.Long",
                           "java.lang.Short",
                           "java.util.concurrent.atomic.AtomicInteger",
                           "java.util.concurrent.atomic.AtomicLong",
                           "java.util.concurrent.atomic.AtomicBoolean");
  }

  public static boolean isBoxedType(@NotNull String typeName) {
    return boxedTypeNames.contains(typeName);
  }

  public BoxedValueReader(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  public boolean isNullable() {
    return false;
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectAddr) {
    writeEquals(output);
    newValueInfo(heap, objectAddr).writeValue(output);
  }

  @Override
  @NotNull
  public Comparable<?> sortKey(@NotNull Heap heap, int objectAddr) {
    return newValueInfo(heap, objectAddr).getValue();
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int objectAddr) {
    // The raw long bits are read from primitive field 0 and interpreted according to the type that
    // classInfo reports for that same index.
    long primitiveValue = heap.getFieldValue(objectAddr, 0);
    String result = FormattedValue.format(classInfo.getPrimitiveFieldType(0), primitiveValue, true);

    return result;
  }

  @NotNull
  protected FormattedValue newValueInfo(Heap heap, int objectAddr) {
    // Snapshot, field metadata, type and raw value all come from field index 0, so the display and
    // the sort key describe the same value that valueString formats.
    FormattedValue valueInfo = new FormattedValue(objectAddr, 0, classInfo.getPrimitiveField(0),
                                          heap.getSnapshot(), classInfo.getPrimitiveFieldType(0), heap.getFieldValue(objectAddr, 0));
    return valueInfo;
  }
}
