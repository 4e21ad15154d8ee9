/*
 * Decodes a color object from a heap snapshot into a packed ARGB int and renders it as a swatch
 * with its channel values. readArgb is the single source of the value: a state flag chooses
 * between the object's stored value and an index into a known-color table, and any missing member
 * or unmatched state yields 0. loadKnownColors builds the table on first use from built-in
 * defaults, then overlays it with a static color table read from the snapshot, so later reads see
 * the snapshot's values. sortKey orders by the ARGB int and describe gives it in hex.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.ColorSwatch;
import com.alvero.ui.IconTarget;
import com.alvero.ui.TreeNode;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorDecoder extends ValueDecoder {
  private final int valueIndex;
  private final int stateIndex;
  private final int knownColorIndex;
  /**
   * Lookup table indexed by the known-color number; null until loadKnownColors runs, then shared
   * by every object this decoder reads.
   */
  @Nullable private int[] knownColors;

  public ColorDecoder(@NotNull ClassInfo clazz) {
    super(clazz);
    valueIndex = clazz.indexOfMethod("value");
    stateIndex = clazz.indexOfMethod("state");
    knownColorIndex = clazz.indexOfMethod("knownColor");
  }

  @Override
  public void writeValue(@NotNull IconTarget target, @NotNull HeapSnapshot baseSnapshot, int objectId) {
    // Without a value member nothing is written at all, not even the swatch.
    if (valueIndex == -1)
      return;

    int argb = readArgb(baseSnapshot, objectId);
    // The Color(int) constructor ignores the top byte and makes the color opaque, so alpha is
    // taken from argb separately below.
    Color c = new Color(argb);
    target.append(TreeNode.SPACE);
    target.append(new ColorSwatch(c));
    target.appendText(" [");
    target.appendText(Integer.toString(c.getRed()));
    target.appendText(",");
    target.appendText(Integer.toString(c.getGreen()));
    target.appendText(",");
    target.appendText(Integer.toString(c.getBlue()));
    // For argb 0x80FF0000 this gives alpha 128 and the text [255,0,0 alpha=128]; fully opaque
    // colors print only the three channels.
    int alpha = (argb >> 24) & 0xFF;
    if (alpha != 0xFF) {
      target.appendText(" alpha=");
      target.appendText(Integer.toString(alpha));
    }
    target.appendText("]");
  }

  @Override
  @NotNull
  public Comparable<Integer> sortKey(@NotNull HeapSnapshot snapshot, int objectId) {
    return readArgb(snapshot, objectId);
  }

  @Override
  @NotNull
  public String describe(@NotNull HeapSnapshot snapshot, int objectId) {
    // toHexString drops leading zeros and prints negative ints in unsigned form, so 0 becomes 0
    // and an opaque color gives eight digits.
    return Integer.toHexString(readArgb(snapshot, objectId));
  }

  private int readArgb(@NotNull HeapSnapshot baseSnapshot, int objectId) {
    if (valueIndex == -1 || stateIndex == -1 || knownColorIndex == -1)
      return 0;

    // Bit 2 of state is tested first, so when both bits are set the stored value wins over the
    // known-color index.
    int state = (int)baseSnapshot.readField(objectId, stateIndex);
    if ((state & 2) != 0)
      return (int)baseSnapshot.readField(objectId, valueIndex);
    if ((state & 1) != 0) {
      // Only the low eight bits of the index are kept, giving 0..255, and indexes at or beyond the
      // table length of 175 fall through to 0. With state 1 and knownColor 0x1c the result is
      // whatever table slot 0x1c holds.
      int index = (int)baseSnapshot.readField(objectId, knownColorIndex) & 0xff;
      loadKnownColors(baseSnapshot);
      if (knownColors == null)
        Checks.fail();
      if (index < knownColors.length)
        return knownColors[index];
    }
    return 0;
  }

  private void loadKnownColors(@NotNull HeapSnapshot baseSnapshot) {
    // The table is built once per decoder; later calls return at once even when the snapshot
    // overlay was not found.
    if (knownColors != null)
      return;

    // 175 slots, of which only 0x1b through 0xa7 get defaults; the rest stay 0.
    int[] knownColors = new int[175];

    knownColors[0x1b] = 0xFFFFFF;
    knownColors[0x1c] = 0xFFF0F8FF;
    knownColors[0x1d] = 0xFFFAEBD7;
    knownColors[0x1e] = 0xFF00FFFF;
    knownColors[0x1f] = 0xFF7FFFD4;
    knownColors[0x20] = 0xFFF0FFFF;
    knownColors[0x21] = 0xFFF5F5DC;
    knownColors[0x22] = 0xFFFFE4C4;
    knownColors[0x23] = 0xFF000000;
    knownColors[0x24] = 0xFFFFEBCD;
    knownColors[0x25] = 0xFF0000FF;
    knownColors[0x26] = 0xFF8A2BE2;
    knownColors[0x27] = 0xFFA52A2A;
    knownColors[0x28] = 0xFFDEB887;
    knownColors[0x29] = 0xFF5F9EA0;
    knownColors[0x2a] = 0xFF7FFF00;
    knownColors[0x2b] = 0xFFD2691E;
    knownColors[0x2c] = 0xFFFF7F50;
    knownColors[0x2d] = 0xFF6495ED;
    knownColors[0x2e] = 0xFFFFF8DC;
    knownColors[0x2f] = 0xFFDC143C;
    knownColors[0x30] = 0xFF00FFFF;
    knownColors[0x31] = 0xFF00008B;
    knownColors[0x32] = 0xFF008B8B;
    knownColors[0x33] = 0xFFB8860B;
    knownColors[0x34] = 0xFFA9A9A9;
    knownColors[0x35] = 0xFF006400;
    knownColors[0x36] = 0xFFBDB76B;
    knownColors[0x37] = 0xFF8B008B;
    knownColors[0x38] = 0xFF556B2F;
    knownColors[0x39] = 0xFFFF8C00;
    knownColors[0x3a] = 0xFF9932CC;
    knownColors[0x3b] = 0xFF8B0000;
    knownColors[0x3c] = 0xFFE9967A;
    knownColors[0x3d] = 0xFF8FBC8B;
    knownColors[0x3e] = 0xFF483D8B;
    knownColors[0x3f] = 0xFF2F4F4F;
    knownColors[0x40] = 0xFF00CED1;
    knownColors[0x41] = 0xFF9400D3;
    knownColors[0x42] = 0xFFFF1493;
    knownColors[0x43] = 0xFF00BFFF;
    knownColors[0x44] = 0xFF696969;
    knownColors[0x45] = 0xFF1E90FF;
    knownColors[0x46] = 0xFFB22222;
    knownColors[0x47] = 0xFFFFFAF0;
    knownColors[0x48] = 0xFF228B22;
    knownColors[0x49] = 0xFFFF00FF;
    knownColors[0x4a] = 0xFFDCDCDC;
    knownColors[0x4b] = 0xFFF8F8FF;
    knownColors[0x4c] = 0xFFFFD700;
    knownColors[0x4d] = 0xFFDAA520;
    knownColors[0x4e] = 0xFF808080;
    knownColors[0x4f] = 0xFF008000;
    knownColors[0x50] = 0xFFADFF2F;
    knownColors[0x51] = 0xFFF0FFF0;
    knownColors[0x52] = 0xFFFF69B4;
    knownColors[0x53] = 0xFFCD5C5C;
    knownColors[0x54] = 0xFF4B0082;
    knownColors[0x55] = 0xFFFFFFF0;
    knownColors[0x56] = 0xFFF0E68C;
    knownColors[0x57] = 0xFFE6E6FA;
    knownColors[0x58] = 0xFFFFF0F5;
    knownColors[0x59] = 0xFF7CFC00;
    knownColors[0x5a] = 0xFFFFFACD;
    knownColors[0x5b] = 0xFFADD8E6;
    knownColors[0x5c] = 0xFFF08080;
    knownColors[0x5d] = 0xFFE0FFFF;
    knownColors[0x5e] = 0xFFFAFAD2;
    knownColors[0x5f] = 0xFFD3D3D3;
    knownColors[0x60] = 0xFF90EE90;
    knownColors[0x61] = 0xFFFFB6C1;
    knownColors[0x62] = 0xFFFFA07A;
    knownColors[0x63] = 0xFF20B2AA;
    knownColors[0x64] = 0xFF87CEFA;
    knownColors[0x65] = 0xFF778899;
    knownColors[0x66] = 0xFFB0C4DE;
    knownColors[0x67] = 0xFFFFFFE0;
    knownColors[0x68] = 0xFF00FF00;
    knownColors[0x69] = 0xFF32CD32;
    knownColors[0x6a] = 0xFFFAF0E6;
    knownColors[0x6b] = 0xFFFF00FF;
    knownColors[0x6c] = 0xFF800000;
    knownColors[0x6d] = 0xFF66CDAA;
    knownColors[0x6e] = 0xFF0000CD;
    knownColors[0x6f] = 0xFFBA55D3;
    knownColors[0x70] = 0xFF9370DB;
    knownColors[0x71] = 0xFF3CB371;
    knownColors[0x72] = 0xFF7B68EE;
    knownColors[0x73] = 0xFF00FA9A;
    knownColors[0x74] = 0xFF48D1CC;
    knownColors[0x75] = 0xFFC71585;
    knownColors[0x76] = 0xFF191970;
    knownColors[0x77] = 0xFFF5FFFA;
    knownColors[0x78] = 0xFFFFE4E1;
    knownColors[0x79] = 0xFFFFE4B5;
    knownColors[0x7a] = 0xFFFFDEAD;
    knownColors[0x7b] = 0xFF000080;
    knownColors[0x7c] = 0xFFFDF5E6;
    knownColors[0x7d] = 0xFF808000;
    knownColors[0x7e] = 0xFF6B8E23;
    knownColors[0x7f] = 0xFFFFA500;
    knownColors[0x80] = 0xFFFF4500;
    knownColors[0x81] = 0xFFDA70D6;
    knownColors[0x82] = 0xFFEEE8AA;
    knownColors[0x83] = 0xFF98FB98;
    knownColors[0x84] = 0xFFAFEEEE;
    knownColors[0x85] = 0xFFDB7093;
    knownColors[0x86] = 0xFFFFEFD5;
    knownColors[0x87] = 0xFFFFDAB9;
    knownColors[0x88] = 0xFFCD853F;
    knownColors[0x89] = 0xFFFFC0CB;
    knownColors[0x8a] = 0xFFDDA0DD;
    knownColors[0x8b] = 0xFFB0E0E6;
    knownColors[0x8c] = 0xFF800080;
    knownColors[0x8d] = 0xFFFF0000;
    knownColors[0x8e] = 0xFFBC8F8F;
    knownColors[0x8f] = 0xFF4169E1;
    knownColors[0x90] = 0xFF8B4513;
    knownColors[0x91] = 0xFFFA8072;
    knownColors[0x92] = 0xFFF4A460;
    knownColors[0x93] = 0xFF2E8B57;
    knownColors[0x94] = 0xFFFFF5EE;
    knownColors[0x95] = 0xFFA0522D;
    knownColors[0x96] = 0xFFC0C0C0;
    knownColors[0x97] = 0xFF87CEEB;
    knownColors[0x98] = 0xFF6A5ACD;
    knownColors[0x99] = 0xFF708090;
    knownColors[0x9a] = 0xFFFFFAFA;
    knownColors[0x9b] = 0xFF00FF7F;
    knownColors[0x9c] = 0xFF4682B4;
    knownColors[0x9d] = 0xFFD2B48C;
    knownColors[0x9e] = 0xFF008080;
    knownColors[0x9f] = 0xFFD8BFD8;
    knownColors[0xa0] = 0xFFFF6347;
    knownColors[0xa1] = 0xFF40E0D0;
    knownColors[0xa2] = 0xFFEE82EE;
    knownColors[0xa3] = 0xFFF5DEB3;
    knownColors[0xa4] = 0xFFFFFFFF;
    knownColors[0xa5] = 0xFFF5F5F5;
    knownColors[0xa6] = 0xFFFFFF00;
    knownColors[0xa7] = 0xFF9ACD32;

    // Stored before the snapshot lookup, so the defaults remain in effect when any step below
    // returns early; the overlay then writes into this same array.
    this.knownColors = knownColors;

    // A class id of 0 means the class is not in the snapshot.
    int classId = baseSnapshot.findClassId("System.Drawing.KnownColorTable");
    if (classId == 0)
      return;

    int colorTableIndex = baseSnapshot.getClassInfo(classId).indexOfStaticField("colorTable");
    if (colorTableIndex == -1)
      return;

    // The static field's reference slot is reached by adding 5 to its static field index.
    int arrayId = baseSnapshot.getRef(classId, colorTableIndex + 5);
    if (arrayId == 0 || !baseSnapshot.isPrimitiveArray(arrayId))
      return;

    // Copying stops at the shorter of the snapshot array and the table: a 200-element array fills
    // all 175 slots, while a 100-element one leaves slots 100..174 at their defaults.
    int length = MathUtils.min(baseSnapshot.getElementCount(arrayId), knownColors.length);
    // Overwrite the defaults with the color table found in the snapshot
    baseSnapshot.processValues(arrayId, (value, index) -> knownColors[(int)index] = (int)value, 0L, length);
  }
}
