/*
 * Names a flags value from the "value__" field: an exact constant match gives one name, otherwise
 * the contained non-zero flags are joined with " | ", and if none match the number itself is
 * printed.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.TextOutput;
import com.alvero.ui.format.Numbers;
import com.alvero.support.Strings;

public class FlagsType extends ValueFormatter implements EnumValue {

  final int valueIndex;

  public FlagsType(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    valueIndex = classInfo.indexOfPrimitiveField("value__");
  }

  @Override
  public void writeValue(@NotNull TextOutput out, @NotNull Heap heap, int linear) {
    String flagNames = readFlagNames(heap, linear);
    if (flagNames == null) return;
    writeAssignment(out, flagNames);
  }

  @NotNull
  public String getFlagNames(@NotNull Heap heap, int linear) {
    return Strings.nullToEmpty(readFlagNames(heap, linear));
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int linear) {
    return Strings.nullToEmpty(readFlagNames(heap, linear));
  }

  @Nullable2
  private String readFlagNames(Heap heap, int linear) {
    // Without a "value__" field the result is "", never null.
    if (valueIndex == -1) return "";
    final long flags = heap.getPrimitiveField(linear, valueIndex);
    final int layerId = heap.getClassId(linear);
    return formatFlags(heap, flags, layerId);
  }

  public String formatFlags(Heap heap, long flagsValue, int layerId) {
    final int n = classInfo.getConstantFieldCount();
    final StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < n; i++) {
      // Constant i's value is read from primitive slot i of the object's class and paired with
      // classInfo's constant field i.
      long flag = heap.getPrimitiveField(layerId, i);
      // An exact match returns at once and discards any names already buffered; with READ=1 and
      // WRITE=2, a value of 2 gives "WRITE".
      if (flag == flagsValue) {
        return classInfo.getConstantField(i).getName();
      }
      // Zero constants never join a combination; with READ=1, WRITE=2 and EXEC=4, a value of 3
      // gives "READ | WRITE", and a value of 8 falls through to the plain number.
      if (flag != 0 && (flagsValue & flag) == flag) {
        Strings.appendSeparated(buffer, classInfo.getConstantField(i).getName(), " | ");
      }
    }
    return buffer.length() == 0 ? Numbers.format(flagsValue) : buffer.toString();
  }

  @Override
  public @NotNull Comparable sortKey(@NotNull Heap heap, int linear) {
    return getFlagNames(heap, linear);
  }
}
