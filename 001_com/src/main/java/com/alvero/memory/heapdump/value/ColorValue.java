package com.alvero.memory.heapdump.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.ui.DotIcon;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;

import java.awt.Color;

/**
 * Shows an int ARGB field named "value" as a colour dot followed by its RGB components.
 */
public class ColorValue extends ValueFormatter {

  /**
   * Index of the primitive field "value", or -1 when the class lacks it.
   */
  private final int valueIndex;

  public ColorValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    if (classInfo == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Is -1 when the class has no such field; every method then shows nothing or uses 0.
    valueIndex = classInfo.indexOfPrimitiveField("value");
  }

  /**
   * Writes a colour dot and "[r,g,b]", or nothing when the class has no value field. For example,
   * 0xFF00FF00 shows "[0,255,0]" with no alpha part.
   */
  @Override
  public void writeValue(@NotNull TextOutput out, @NotNull Heap heap, int id) {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (valueIndex == -1) {
      return;
    }
    int intValue = readValue(heap, id);
    // The single-argument Color constructor ignores alpha, so alpha is read separately from the
    // top byte.
    Color color = new Color(intValue);
    out.add(DpiScale.DEFAULT);
    out.add(new DotIcon(color));
    out.append(" [");
    out.append(Integer.toString(color.getRed()));
    out.append(",");
    out.append(Integer.toString(color.getGreen()));
    out.append(",");
    out.append(Integer.toString(color.getBlue()));
    // Alpha is shown only when the colour is not fully opaque; for example, 0x80FF0000 shows
    // "[255,0,0 alpha=128]".
    int alpha = (intValue >> 24) & 0xFF;
    if (alpha != 255) {
      out.append(" alpha=");
      out.append(Integer.toString(alpha));
    }
    out.append("]");
  }

  /**
   * Sorts by the signed int, so colours with alpha 128 or more sort before those with lower alpha.
   * A missing field sorts as 0.
   */
  @Override
  @NotNull
  public Comparable<Integer> sortKey(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Integer integer = readValue(heap, id);
    if (integer == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return integer;
  }

  /**
   * Lower-case hex without leading zeros, e.g. 0x0000FF00 gives "ff00"; a missing field gives "0".
   */
  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String hexString = Integer.toHexString(readValue(heap, id));
    if (hexString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return hexString;
  }

  /**
   * The ARGB int of the object, or 0 when the class has no value field.
   */
  private int readValue(@NotNull Heap heap, int id) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (valueIndex == -1) {
      return 0;
    }
    // The field is stored as a long; only its low 32 bits hold the ARGB value.
    return (int) heap.getLong(id, valueIndex);
  }
}
