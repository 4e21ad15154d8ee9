/*
 * Renders a heap object holding a packed ARGB int as a color swatch followed by its red, green and
 * blue values. The same int also serves as the sort key and, in hex, as the description. Each call
 * reads it through readRgb from the column found in the constructor. When the class lacks that
 * member, every path falls back to drawing nothing or to 0.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.ColorSwatch;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconTarget;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class ColorRenderer extends ValueDecoder {
  private final int valueColumn;

  public ColorRenderer(@NotNull ClassInfo classInfo) {
    super(classInfo);
    // The lookup is among methods, not fields; -1 means the class has no such member and turns
    // rendering off.
    valueColumn = classInfo.indexOfMethod("value");
  }

  @Override
  public void writeValue(@NotNull IconTarget target, @NotNull HeapSnapshot snapshot, int classId) {
    if (valueColumn == -1) {
      return;
    }

    int argb = readRgb(snapshot, classId);
    Color c = new Color(argb);
    target.add(Dimens.GAP);
    target.add(new ColorSwatch(c));
    target.addText(" [");
    target.addText(Integer.toString(c.getRed()));
    target.addText(",");
    target.addText(Integer.toString(c.getGreen()));
    target.addText(",");
    target.addText(Integer.toString(c.getBlue()));
    // Color(int) ignores the top byte, so alpha is taken from argb itself and printed only when
    // not fully opaque: 0x80FF0000 prints " [255,0,0 alpha=128]".
    int alpha = (argb >> 24) & 0xFF;
    if (alpha != 0xFF) {
      target.addText(" alpha=");
      target.addText(Integer.toString(alpha));
    }
    target.addText("]");
  }

  @Override
  public @NotNull Comparable<Integer> sortKey(@NotNull HeapSnapshot snapshot, int oid) {
    // Sorting is by the signed int, so any value with alpha of 0x80 or more is negative and orders
    // before all lower-alpha values.
    return readRgb(snapshot, oid);
  }

  @Override
  public @NotNull String describe(@NotNull HeapSnapshot snapshot, int oid) {
    // toHexString drops leading zeros, so 0x0000FF00 becomes "ff00".
    return Integer.toHexString(readRgb(snapshot, oid));
  }

  private int readRgb(@NotNull HeapSnapshot snapshot, int oid) {
    return valueColumn == -1 ? 0 : (int) snapshot.readField(oid, valueColumn);
  }
}
