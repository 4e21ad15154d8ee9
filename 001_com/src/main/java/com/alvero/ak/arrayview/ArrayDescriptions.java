package com.alvero.ak.arrayview;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.roots.view.FormattedValue;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.Utils;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Texts for arrays of a heap snapshot: the type with its dimensions, element positions, and a short
 * summary of primitive contents.
 */
public final class ArrayDescriptions {
  /**
   * Minimum element count before a summary is shown as "all elements = ..." with a single value.
   */
  public static final int MIN_SAME_ELEMENTS = SystemProperties.getIntProperty("yjp.min.same.elements", 6);

  private ArrayDescriptions() {
  }

  /**
   * Appends the position of a reference slot. Slot 0 is the class reference, so slot n is element
   * n - 1.
   */
  public static void appendRange(@NotNull StringBuilder builder, @NotNull HeapSnapshot heap, int id, int slot) {
    // The slot must be at least 1 to name an element.
    appendPosition(builder, heap, id, slot - 1);
  }

  public static void describeElements(@NotNull StringBuilder builder, @NotNull HeapSnapshot heap, int id, int slot) {
    appendRange(builder, heap, id, slot);
  }

  /**
   * Appends the position of the element at the given flat index.
   */
  public static void appendElements(@NotNull StringBuilder builder, @NotNull HeapSnapshot heap, int id, long index) {
    appendPosition(builder, heap, id, index);
  }

  // Splits a flat element index into one index per dimension, each shifted by its dimension's start
  private static void appendPosition(@NotNull StringBuilder builder, @NotNull HeapSnapshot heap, int id, long index) {
    if (!heap.isArray(id)) Checks.fail();
    int dimensions = heap.getArrayDimensions(id);
    builder.append('[');
    for (int i = 0; i < dimensions; i++) {
      // inner is the element count of one step in dimension i. For lengths 3 and 4 with starts 0,
      // index 7 gives 7 / 4 = 1, then 7 % 4 = 3, so the output is "[1,3]".
      long inner = 1;
      for (int j = i + 1; j < dimensions; j++) {
        inner *= heap.getArrayLength(id, j);
      }
      if (i > 0) {
        builder.append(',');
      }
      builder.append(index / inner + heap.getArrayStart(id, i));
      index %= inner;
    }
    builder.append(']');
  }

  /**
   * The element type followed by the lengths, e.g. "int[10]" or "java.lang.String[3][]". A
   * non-zero lower bound is shown as a range, e.g. "1…5".
   */
  @NotNull
  public static String describeDimensions(@NotNull HeapSnapshot heap, int id) {
    if (!heap.isArray(id)) Checks.fail();
    String name = heap.getClassInfoOf(id).getClassName();
    // Strip the trailing bracket suffix, counting its nesting depth
    int levels = 0;
    // This walks back over the bracket suffix. For "int[][]" it counts 2 levels and keeps "int";
    // commas inside a group such as "[,]" do not add levels.
    int end = name.length() - 1;
    while (end >= 0) {
      char c = name.charAt(end);
      if (c == '[') {
        levels++;
      } else if (c != ',' && c != ']') {
        break;
      }
      end--;
    }
    StringBuilder builder = new StringBuilder();
    builder.append(name, 0, end + 1);
    int dimensions = heap.getArrayDimensions(id);
    builder.append('[');
    for (int i = 0; i < dimensions; i++) {
      if (i > 0) {
        builder.append(',');
      }
      int length = heap.getArrayLength(id, i);
      int start = heap.getArrayStart(id, i);
      if (start != 0) {
        // A start of 1 and a length of 5 print as "1…5".
        builder.append(start).append('\u2026').append(start + length - 1);
      } else {
        builder.append(length);
      }
    }
    builder.append(']');
    // Levels beyond the dimensions stay open. For a name ending in "[][]" and one dimension of
    // length 3, the output is "[3][]".
    if (levels > dimensions) {
      Strings.appendRepeated(builder, "[]", levels - dimensions);
    }
    return builder.toString();
  }

  /**
   * " = {1, 2, 3}" for at most 50 elements, ending with ", ...}" when there are more; " = {all
   * elements = 0}" for a truncated array, whose stored first element stands for all of them. Null
   * when the array holds no primitive values or none were stored.
   */
  @Nullable
  public static String describeContents(@NotNull HeapSnapshot heap, int id) {
    if (!heap.isPrimitiveArray(id) || !heap.hasPrimitiveStorage(id)) {
      return null;
    }
    long total = heap.getElementCount(id);
    boolean truncated = heap.isTruncated(id);
    // A truncated array is still described, even with a count of 0.
    if (total == 0 && !truncated) {
      return null;
    }
    int shown = Utils.minIntLong(50, total);
    // Only a truncated array with at least MIN_SAME_ELEMENTS elements uses the single-value form.
    boolean allSame = total >= MIN_SAME_ELEMENTS && truncated;
    char type = heap.getClassInfoOf(id).getPrimitiveType();

    StringBuilder builder = new StringBuilder(" = {");
    int prefixLength = builder.length();
    heap.processValues(id, (value, position) -> {
      if (builder.length() > prefixLength) {
        builder.append(", ");
      }
      if (allSame) {
        builder.append("all elements = ");
      }
      builder.append(FormattedValue.formatValue(type, value, false));
    }, 0L, allSame ? 1L : shown);
    builder.append(shown < total && !allSame ? ", ...}" : "}");
    return builder.toString();
  }
}
