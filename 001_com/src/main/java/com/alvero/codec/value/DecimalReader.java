/*
 * Decodes a decimal object on the heap, made of three 32-bit words of unscaled value plus a flags
 * word, into a BigDecimal for display and sorting. The constructor chooses a field layout.
 * DecimalFields looks up "lo", "mid", "hi" and "flags"; if any of them is absent,
 * WideDecimalFields reads the low and middle words from the two halves of one 64-bit field.
 * readDecimal, valueString and sortKey all go through decodeDecimal, which checks heap.numberCache
 * first, so an address that is already cached skips decoding.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.NumberCache;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DecimalReader extends ValueFormatter {
  @NotNull
  final DecimalFields layout;

  public DecimalReader(@NotNull ClassMetadata info) {
    super(info);
    Preconditions2.check(false);
    DecimalFields decimalLayout = new DecimalFields(info);
    // If the wide layout also lacks a field, hasMissingField stays true and decodeDecimal returns
    // zero for every object.
    layout = decimalLayout.hasMissingField() ? new WideDecimalFields(info) : decimalLayout;
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int arrayStartAddr) {
    writeEquals(output);
    String valueString = valueString(heap, arrayStartAddr);
    // Any rendered text that contains "Exception" is styled as an error instead of plain text.
    output.write(valueString, valueString.contains("Exception") ? TextStyle.ERROR : TextStyle.PLAIN);
  }

  @NotNull
  public BigDecimal readDecimal(@NotNull Heap heap, int arrayAddr) {
    BigDecimal bigDecimal = decodeDecimal(heap, arrayAddr);

    return bigDecimal;
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int arrayAddr) {
    BigDecimal bigDecimal = decodeDecimal(heap, arrayAddr);

    // The string form comes from the number cache for this address, not from BigDecimal.toString
    // here.
    String result = heap.numberCache.cacheString(arrayAddr, bigDecimal);

    return result;
  }

  // The unscaled value is the 96-bit number hi:mid:lo; the scale is in bits 16-23 of flags, the sign in its top bit
  @NotNull
  private BigDecimal decodeDecimal(@NotNull Heap heap, int arrayAddr) {
    BigDecimal result;

    // A layout with a missing field yields zero without reading the heap or the cache.
    if (layout.hasMissingField()) {
      result = BigDecimal.ZERO;
      return result;
    }

    NumberCache cache = heap.numberCache;

    BigDecimal cachedNumber = cache.getBigDecimal(arrayAddr);
    if (cachedNumber != null) {
      result = cachedNumber;
      return result;
    }

    int hi32 = layout.readHi(heap, arrayAddr);
    int mid32 = layout.readMid(heap, arrayAddr);
    int lo32 = layout.readLo(heap, arrayAddr);

    // An all-zero magnitude returns BigDecimal.ZERO whatever the flags hold, so a zero with a
    // nonzero scale or sign bit is shown as plain 0.
    if (hi32 == 0 && lo32 == 0 && mid32 == 0) {
      result = BigDecimal.ZERO;
      result = cache.cacheNumber(arrayAddr, result);
      return result;
    }

    // Packs the words big-endian, hi first, into the 12-byte magnitude that BigInteger expects.
    // For example, hi=0, mid=1, lo=2 gives the bytes 00 00 00 00 00 00 00 01 00 00 00 02, which is
    // the value 2^32 + 2.
    final int[] ints = {hi32, mid32, lo32};
    byte[] buf = new byte[12];
    for (int i = 0; i < ints.length; i++) {
      buf[(i * 4) + 3] = (byte)(ints[i] & 0xff);
      buf[(i * 4) + 2] = (byte)((ints[i] >> 8) & 0xff);
      buf[(i * 4) + 1] = (byte)((ints[i] >> 16) & 0xff);
      buf[(i * 4) + 0] = (byte)((ints[i] >> 24) & 0xff);
    }

    int flags = layout.readFlags(heap, arrayAddr);
    // Example: flags 0x80020000 with lo=12345 and the other words zero gives signum -1 and scale
    // 2, so the result is -123.45.
    int signum = (flags & 0x80000000) != 0 ? -1 : 1;

    BigDecimal bigDecimal = new BigDecimal(new BigInteger(signum, buf), (flags >> 16) & 0xff);

    // Callers receive the value returned by cacheNumber, not the local bigDecimal.
    result = cache.cacheNumber(arrayAddr, bigDecimal);

    return result;
  }

  @Override
  @NotNull
  public Comparable sortKey(@NotNull Heap heap, int arrayAddr) {
    BigDecimal bigDecimal = readDecimal(heap, arrayAddr);

    return bigDecimal;
  }

  /**
   * Resolves the four field indices once per class; hasMissingField treats an index of -1 as a
   * missing field.
   */
  private static class DecimalFields {
    final int loIndex;
    final int midIndex;
    final int hiIndex;
    final int flagsIndex;

    DecimalFields(@NotNull ClassMetadata info) {
      this(info, "lo", "mid", "hi", "flags");
    }

    DecimalFields(@NotNull ClassMetadata info, @NotNull String lo, @NotNull String mid, @NotNull String hi, @NotNull String flags) {
      loIndex = info.indexOfPrimitiveField(lo);
      midIndex = info.indexOfPrimitiveField(mid);
      hiIndex = info.indexOfPrimitiveField(hi);
      flagsIndex = info.indexOfPrimitiveField(flags);
    }

    public int readHi(@NotNull Heap heap, int addr) {
      // Casting the long field value to int keeps its low 32 bits.
      return (int)heap.getFieldValue(addr, hiIndex);
    }

    public int readMid(@NotNull Heap heap, int addr) {
      return (int)heap.getFieldValue(addr, midIndex);
    }

    public int readLo(@NotNull Heap heap, int addr) {
      return (int)heap.getFieldValue(addr, loIndex);
    }

    public int readFlags(@NotNull Heap heap, int addr) {
      return (int)heap.getFieldValue(addr, flagsIndex);
    }

    boolean hasMissingField() {
      return loIndex == -1 ||
             midIndex == -1 ||
             hiIndex == -1 ||
             flagsIndex == -1;
    }
  }

  private static class WideDecimalFields extends DecimalFields {
    public WideDecimalFields(ClassMetadata info) {
      // Lo and mid both map to "_lo64", so loIndex and midIndex are equal, and the overrides below
      // split that one field.
      super(info, "_lo64", "_lo64", "_hi32", "_flags");
    }

    @Override
    public int readLo(@NotNull Heap heap, int addr) {
      // The low 32 bits of the 64-bit field form lo, and the unsigned shift in readMid takes the
      // high 32 bits as mid. For example, 0x0000000500000007 gives lo=7 and mid=5.
      return (int)(heap.getFieldValue(addr, loIndex) & 0xffffffffL);
    }

    @Override
    public int readMid(@NotNull Heap heap, int addr) {
      return (int)(heap.getFieldValue(addr, loIndex) >>> 32);
    }
  }
}
