package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.NumberCache;
import com.alvero.annotations.NotNull;

import java.math.BigInteger;

/**
 * Reads a BigInteger from either layout: "mag"/"signum" with the most significant word first, or
 * "digits"/"sign" with the words in reverse order. Values are kept in the heap's number cache.
 */
public final class BigIntegerValue extends DefaultValueReader<BigInteger> {
  private final int magnitudeIndex;
  private final int signumIndex;
  private final boolean reversedOrder;

  public BigIntegerValue(@NotNull ClassMetadata cls) {
    super(cls, BigInteger.ZERO);
    // The presence of "mag" decides the layout, and it fixes both the sign field name and the word
    // order.
    int magIndex = cls.indexOfInstanceField("mag");
    if (magIndex != -1) {
      magnitudeIndex = magIndex;
      signumIndex = cls.indexOfPrimitiveField("signum");
      reversedOrder = false;
    }
    else {
      magnitudeIndex = cls.indexOfInstanceField("digits");
      signumIndex = cls.indexOfPrimitiveField("sign");
      reversedOrder = true;
    }
  }

  @NotNull
  public BigInteger readBigInteger(@NotNull Heap heap, int objectAddr) {
    // A class missing either field reads as zero, and that result is not cached.
    if (magnitudeIndex == -1 || signumIndex == -1) return BigInteger.ZERO;
    NumberCache cache = heap.numberCache;
    BigInteger cached = cache.getBigInteger(objectAddr);
    if (cached != null) return cached;

    int signum = (int) heap.getPrimitiveField(objectAddr, signumIndex);
    byte[] magnitude = heap.getBytes(heap.readReference(objectAddr, 1 + magnitudeIndex), false);
    // The magnitude must be whole 4-byte words; anything else shows as zero.
    if (magnitude == null || magnitude.length == 0 || magnitude.length % 4 != 0) {
      return cache.cacheNumber(objectAddr, BigInteger.ZERO);
    }
    // Each word is stored low byte first; it is turned around into big-endian order, and with the
    // reversed layout the word positions are mirrored too.
    byte[] bytes = new byte[magnitude.length];
    for (int i = 0; i < magnitude.length; i += 4) {
      // Example with 8 bytes in the reversed layout: the word at i = 0 lands at index 4, and the
      // word at i = 4 lands at index 0.
      int index = reversedOrder ? magnitude.length - 4 - i : i;
      bytes[index] = magnitude[i + 3];
      bytes[index + 1] = magnitude[i + 2];
      bytes[index + 2] = magnitude[i + 1];
      bytes[index + 3] = magnitude[i];
    }
    // BigInteger(int, byte[]) throws when signum is outside -1..1, or when signum is 0 and the
    // bytes are not all zero.
    return cache.cacheNumber(objectAddr, new BigInteger(signum, bytes));
  }

  @Override
  @NotNull
  public BigInteger readObject(@NotNull Heap heap, int objectAddr) {
    return readBigInteger(heap, objectAddr);
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int objectAddr) {
    return heap.numberCache.cacheString(objectAddr, readBigInteger(heap, objectAddr));
  }
}
