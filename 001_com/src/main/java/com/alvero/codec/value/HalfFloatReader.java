/*
 * Converts the IEEE half-precision bits in the primitive field "_value" into a Float by rebuilding
 * the sign, exponent and fraction as single-precision bits. If that field is missing, readFloat
 * returns null and the inherited sortKey falls back to 0f.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class HalfFloatReader extends DefaultValueReader {
  private static final int MAX_EXPONENT = 31;

  final int valueIndex;

  public HalfFloatReader(@NotNull ClassMetadata info) {
    super(info, 0f);

    valueIndex = info.indexOfPrimitiveField("_value");
  }

  @Nullable2
  public Float readFloat(@NotNull Heap heap, int addr) {
    if (valueIndex == -1) return null;

    short s16 = (short)heap.getFieldValue(addr, valueIndex);

    if (s16 == 0) {
      return 0f;
    }
    boolean negative = s16 < 0;

    byte exponent = (byte)((s16 & 0b0111110000000000) >> 10);
    int fraction = s16 & 0b1111111111;
    // An all-ones exponent means infinity when the fraction is zero and NaN otherwise.
    if (exponent == MAX_EXPONENT) {
      if (fraction != 0) {
        return Float.NaN;
      } else {
        return negative ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
      }
    }

    if (exponent == 0) {
      if (fraction == 0) {
        return negative ? -0f : 0f;
      } else {
        // Normalize the subnormal value; its leading bit carries into the exponent field
        int shiftsCount = Integer.numberOfLeadingZeros(fraction) - 16 - 5;
        fraction = fraction << shiftsCount;
        // Example: fraction=1 gives shiftsCount=10, fraction 0x400 and exponent -10. Rebiasing
        // gives 102, and the carry makes it 103, which is 2^-24.
        exponent = (byte)(1 - shiftsCount - 1);
      }
    }

    // Adding 112 moves the half bias of 15 to the float bias of 127. For example, 0x3C00 gives
    // exponent 127 and fraction 0, which is 1.0f.
    return assemble(negative, 0xFF & (exponent + 112), fraction << 13);
  }

  private static float assemble(boolean negative, int exponent, int fraction) {
    return Float.intBitsToFloat((negative ? 1 : 0) << 31 | (exponent << 23) | fraction);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int addr) {
    return readFloat(heap, addr);
  }
}
