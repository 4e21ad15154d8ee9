/*
 * Formats heap arrays for display: their type with bounds for each dimension, the index tuple of
 * an element, and a short summary of their contents. The index helpers turn a flat element
 * position into one index per dimension, each shifted by that dimension's start. Text is built in
 * a thread-local StringBuilder and returned as a new String.
 */
package com.alvero.ae.inspect;

import com.alvero.ThreadLocalBuffers;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.roots.view.FormattedValue;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.Utils;

public final class ObjectNames
{
  /**
   * Minimum total length before an array whose elements are all present is summarized by a single
   * "all elements" value. It comes from a system property and defaults to 6.
   */
  public static final int MIN_SAME_ELEMENTS = SystemProperties.getIntProperty("yjp.min.same.elements", 6);
  
  /** The same minimum count for a string that is one repeated control char ("all chars = ..."). */
  public static final int MIN_CONTROL_STRING_LENGTH = MIN_SAME_ELEMENTS;

  /** The element name of an array slot from its reference index (slot 0 is the class, so element = index - 1). */
  public static void appendName(StringBuilder builder, Heap array, int id, int index) { appendIndexBefore(builder, array, id, index); }

  public static String describeType(@NotNull Heap array, int id) { return formatArrayType(array, id); }

  @Nullable2
  public static String describeNameOrNull(@NotNull Heap array, int id) { return formatElementSummary(array, id); }

  /** The element name of an array slot from its field index (field 0 is the class reference, so element = field - 1). */
  public static void appendElementName(StringBuilder builder, Heap array, int id, int fieldIndex) { appendIndexBefore(builder, array, id, fieldIndex); }

  public static String getArrayName(@NotNull Heap array, int id) { return formatArrayType(array, id); }

  /**
   * Takes an index in which slot 0 is not an element, so it subtracts one before formatting;
   * appendIndexAt takes the element index as is.
   */
  public static void appendIndexBefore(StringBuilder builder, Heap array, int id, int index) {
    Preconditions2.requireTrue(array.isArray(id));
    int dimensions = array.arrayDimensions(id);
    appendIndexTuple(builder, array, id, index - 1, dimensions);
  }
  
  public static void appendIndexAt(StringBuilder builder, Heap array, int id, long index) {
    Preconditions2.requireTrue(array.isArray(id));
    int dimensions = array.arrayDimensions(id);
    appendIndexTuple(builder, array, id, index, dimensions);
  }
  
  // Splits a flat element index into one index per dimension
  private static void appendIndexTuple(StringBuilder builder, Heap array, int id, long index, int dimensions) {
    builder.append("[");
    // Decodes the flat index in row-major order: the stride for each dimension is the product of
    // the lengths after it. Example: dimensions of 3 and 4 with starts of 0 and a flat index of 7
    // give a stride of 4, so 7/4 = 1 with remainder 3, producing [1,3].
    for (int i = 0; i < dimensions; i++) {
      int previousDimension = 1;
      for (int j = i + 1; j < dimensions; j++) {
        previousDimension *= array.dimensionLength(id, j);
      }
      if (i > 0) {
        builder.append(',');
      }
      builder.append(index / previousDimension + array.dimensionStart(id, i));
      index %= previousDimension;
    }
    builder.append("]");
  }
  
  /**
   * Builds the type name from the class descriptor with its trailing bracket suffix removed, then
   * appends the bounds of each dimension. A dimension with a nonzero start is shown as start…end.
   * Example: one dimension of length 5 starting at 2 gives [2…6].
   */
  public static String formatArrayType(@NotNull Heap array, int id) {
    Preconditions2.requireTrue(array.isArray(id));
    StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
    ClassMetadata classInfo = array.getMetadataOf(id);
    int arrayOfArrays = 0;
    String desc = classInfo.getDescriptor();
    int ni = desc.length() - 1;
    // Strip the trailing bracket suffix, counting its nesting depth
    loop0: while (ni >= 0) { switch (desc.charAt(ni)) {
      // A '[' falls through into the decrement, so the loop counts every '[' while skipping ','
      // and ']' and stops at the first other character.
      case '[': 
        arrayOfArrays++;
      case ',': 
      case ']': 
        ni--;
        break;
      default:  break loop0; }
    }
    builder.append(desc, 0, ni + 1);
    
    int dimensions = array.arrayDimensions(id);
    builder.append("[");
    for (int i = 0; i < dimensions; i++) {
      if (i > 0) {
        builder.append(',');
      }
      int length = array.dimensionLength(id, i);
      int start = array.dimensionStart(id, i);
      if (start != 0) {
        builder.append(start);
        builder.append('\u2026');
        builder.append(start + length - 1);
      } else {
        builder.append(length);
      }
    }
    builder.append("]");
    // If the descriptor held more '[' than this array has dimensions, the extra levels are
    // appended as empty [] pairs. Example: 3 brackets on a one-dimensional array add [][].
    if (arrayOfArrays > dimensions) {
      Strings.appendRepeated(builder, "[]", arrayOfArrays - dimensions);
    }
    return builder.toString();
  }
  
  @Nullable2
  public static String formatElementSummary(@NotNull Heap array, int id)
  {
    if (!array.hasContents(id)) {
      return null;
    }
    if ((array.getSize(id) == 0L) && 
      (!array.hasAllElements(id))) {
      return null;
    }
    
    long maxPrint = array.getTotalLength(id);
    int maxAdaptiveElements = Utils.minIntLong(50, maxPrint);
    
    StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
    builder.append(" = {");
    final int prefixLength = builder.length();
    
    final char elementType = array.getMetadataOf(id).getArrayElementType();
    // When this holds, only the first element is visited and shown as "all elements = value", and
    // no ellipsis is added.
    final boolean allSame = (maxPrint >= MIN_SAME_ELEMENTS) && (array.hasAllElements(id));
    
    array.forEachElement(id, (contents, elementLength) -> {
      // The separator test compares against the length right after " = {", so the first element
      // gets no leading comma.
      if (builder.length() > prefixLength) {
        builder.append(", ");
      }
      if (allSame) {
        builder.append("all elements = ");
      }
      builder.append(FormattedValue.formatValue(elementType, contents, false));
    }, 0L, allSame ? 1L : maxAdaptiveElements);
    if ((maxAdaptiveElements < maxPrint) && (!allSame)) {
      builder.append(", ...}");
    } else {
      builder.append('}');
    }
    return builder.toString();
  }
}
