/*
 * Turns a flag-set object's numeric value into names by comparing it against each constant's
 * value, which is read from the class object, and joining the matching names with " | ".
 * readFlagNames reads the value__ field found at construction and passes it, together with the
 * object's class index, to flagsToNames. describe, formatFlags, sortKey and writeValue all use
 * this result.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;
import com.alvero.ui.format.Numbers;
import com.alvero.util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlagSetValue extends ValueDecoder implements EnumClassType {

  final int valueIndex;

  @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
  public FlagSetValue(@NotNull ClassInfo classInfo) {
    super(classInfo);
    valueIndex = classInfo.indexOfMethod("value__");
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  public @NotNull String formatFlags(final @NotNull HeapSnapshot heap, int objIndex) {
    return StringUtil.notNull(readFlagNames(heap, objIndex));
  }

  /**
   * Return decoded flag names, if it is possible
   *
   * @param objIndex  object index to query
   * @return flag names
   */
  @SuppressWarnings({"WeakerAccess", "unused"})
  @Override
  public @NotNull String describe(@NotNull HeapSnapshot heap, int objIndex) {
    return StringUtil.notNull(readFlagNames(heap, objIndex));
  }

  @Override
  public void writeValue(@NotNull IconTarget b, @NotNull HeapSnapshot heap, int objIndex) {
    String names = readFlagNames(heap, objIndex);
    if (names == null) return;
    appendValue(b, names);
  }

  @SuppressWarnings("ConstantConditions")
  private @Nullable String readFlagNames(HeapSnapshot heap, int objIndex) {
    // Without a value__ field, every object yields an empty string rather than a number.
    if (valueIndex == -1) return "";
    return flagsToNames(heap, heap.readField(objIndex, valueIndex), heap.getClassId(objIndex));
  }

  /**
   * Convert set of flags to string of their names. So flags [1, 2] to "FLAG_1 | FLAG_2"
   *
   * @param flags flag to process
   * @return string with flag names joined in order
   */
  public String flagsToNames(HeapSnapshot heap, long flags, int classIndex) {
    int constructors = typeInfo.getConstructorCount();
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < constructors; i++) {
      // The value of constant i is read from the class object at field position i and paired with
      // the name of the i-th constructor entry.
      long ordinal = heap.readField(classIndex, i);
      // An exact match returns at once and discards any names already collected; for example,
      // flags 3 with a constant whose value is 3 returns only that name.
      if (ordinal == flags) {
        return typeInfo.getConstructor(i).getName();
      }
      // Zero-valued constants are skipped in the subset test, because 0 & flags always equals 0
      // and would match every value.
      if (ordinal != 0) {
        // Any constant whose bits are all set in flags is added in declaration order; for example,
        // flags 5 with constants 1, 2 and 4 gives the names of 1 and 4, and flags 9 gives only the
        // name of 1.
        if ((ordinal & flags) == ordinal) {
          StringUtil.appendSeparated(result, typeInfo.getConstructor(i).getName(), " | ");
        }
      }
    }
    // When nothing matches, including flags 0 with no zero-valued constant, the raw number is
    // formatted instead.
    if (result.length() == 0) {
      return Numbers.formatCount(flags);
    }
    return result.toString();
  }

  @Override
  public @NotNull Comparable sortKey(@NotNull HeapSnapshot heap, int objIndex) {
    return formatFlags(heap, objIndex);
  }
}
