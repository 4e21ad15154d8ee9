/*
 * Rebuilds a big-integer object from a heap snapshot as a BigInteger. The constructor chooses
 * between a mag/signum layout and a digits/sign layout whose words are stored in reverse order.
 * readInteger reads the sign, fetches the magnitude as raw bytes and reorders them into the
 * big-endian form BigInteger expects, then keeps the result in the snapshot's number cache.
 * writeValue, describe, readBigInteger and sortKey all use readInteger.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.NumberFormatCache;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public final class BigIntegerDecoder extends ValueDecoder {
  private final int magnitudeIndex;
  private final int signumIndex;
  private final boolean reversedOrder;

  public BigIntegerDecoder(@NotNull ClassInfo classInfo) {
    super(classInfo);

    int magIndex = classInfo.indexOfField("mag");
    if (magIndex != -1) {
      magnitudeIndex = magIndex;
      signumIndex = classInfo.indexOfMethod("signum");
      reversedOrder = false;
    }
    else {
      // Alternative layout that stores the digit words in reversed order
      magnitudeIndex = classInfo.indexOfField("digits");
      signumIndex = classInfo.indexOfMethod("sign");
      reversedOrder = true;
    }
  }

  @Override
  public void writeValue(@NotNull IconTarget target, @NotNull HeapSnapshot snapshot, int objectId) {
    appendPrefix(target);
    String s = describe(snapshot, objectId);
    target.append(s, s.contains("Exception") ? Style.NO_TEXT : Style.PLAIN_TEXT);
  }

  @NotNull
  public BigInteger readBigInteger(@NotNull HeapSnapshot snapshot, int objectId) {
    return readInteger(snapshot, objectId);
  }

  @Override
  @NotNull
  public String describe(@NotNull HeapSnapshot snapshot, int objectId) {
    return snapshot.monitor.format(objectId, readInteger(snapshot, objectId));
  }

  @NotNull
  public BigInteger readInteger(@NotNull HeapSnapshot snapshot, int objectId) {
    if (magnitudeIndex == -1 || signumIndex == -1)
      return BigInteger.ZERO;
    NumberFormatCache formatCache = snapshot.monitor;
    BigInteger cached = formatCache.getBigInteger(objectId);
    if (cached != null)
      return cached;

    int signum = (int)snapshot.readField(objectId, signumIndex);
    int magnitudeRef = snapshot.getRef(objectId, 1 + magnitudeIndex);
    byte[] magnitude = snapshot.getBytes(magnitudeRef, false);
    // Only a non-empty magnitude whose length is a multiple of four is decoded; anything else is
    // cached as zero.
    if (magnitude == null || magnitude.length == 0 || magnitude.length % 4 != 0) {
      return formatCache.cacheNumber(objectId, BigInteger.ZERO);
    }

    byte[] newBytes = new byte[magnitude.length];
    // Each four-byte word has its bytes reversed, and in the reversed layout the word also moves
    // to the mirrored position. With 8 bytes, the word at i = 0 lands at index 4 in that layout
    // and at 0 otherwise, and bytes 01 00 00 00 become 00 00 00 01.
    for (int i = 0; i < magnitude.length; i += 4) {
      int index = reversedOrder ? magnitude.length - 4 - i : i;
      newBytes[index] = magnitude[i + 3];
      newBytes[index + 1] = magnitude[i + 2];
      newBytes[index + 2] = magnitude[i + 1];
      newBytes[index + 3] = magnitude[i];
    }
    // BigInteger's sign-magnitude constructor throws NumberFormatException if signum is outside
    // -1..1, or is 0 with a non-zero magnitude.
    BigInteger result = new BigInteger(signum, newBytes);
    return formatCache.cacheNumber(objectId, result);
  }

  @Override
  @NotNull
  public Comparable sortKey(@NotNull HeapSnapshot snapshot, int objectId) {
    return readBigInteger(snapshot, objectId);
  }
}
