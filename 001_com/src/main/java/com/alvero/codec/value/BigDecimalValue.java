package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.NumberCache;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Reads a BigDecimal from either layout: "intCompact"/"intVal"/"scale", or "laside"/"bi" with
 * "cachedScale" or "scale". Values are kept in the heap's number cache.
 */
public final class BigDecimalValue extends DefaultValueReader<BigDecimal> {
  private final int intCompactIndex;
  private final int intValIndex;
  private final int scaleIndex;
  @Nullable2 private BigIntegerValue integerReader;

  public BigDecimalValue(@NotNull ClassMetadata cls) {
    super(cls, BigDecimal.ZERO);
    // The presence of "intVal" decides the layout. All three indexes are then looked up in that
    // same layout and never mixed.
    int valueIndex = cls.indexOfInstanceField("intVal");
    if (valueIndex != -1) {
      intCompactIndex = cls.indexOfPrimitiveField("intCompact");
      intValIndex = valueIndex;
      scaleIndex = cls.indexOfPrimitiveField("scale");
    }
    else {
      intCompactIndex = cls.indexOfPrimitiveField("laside");
      intValIndex = cls.indexOfInstanceField("bi");
      scaleIndex = cls.indexOfAnyPrimitiveField("cachedScale", "scale");
    }
  }

  @NotNull
  public BigDecimal readBigDecimal(@NotNull Heap heap, int objectAddr) {
    // A class missing any of the three fields reads as zero instead of failing. Nothing is cached
    // in that case.
    if (intCompactIndex == -1 || scaleIndex == -1 || intValIndex == -1) return BigDecimal.ZERO;
    NumberCache cache = heap.numberCache;
    BigDecimal cached = cache.getBigDecimal(objectAddr);
    if (cached != null) return cached;

    long compactVal = heap.getPrimitiveField(objectAddr, intCompactIndex);
    int scale = (int) heap.getPrimitiveField(objectAddr, scaleIndex);
    // Reference slots are offset by one, so field i is read at slot 1 + i.
    int intRef = heap.readReference(objectAddr, 1 + intValIndex);
    // Without a BigInteger the value fits in the compact long: 12345 with scale 2 is 123.45.
    if (intRef == 0) {
      // This compact path returns without going through the number cache, so it is rebuilt on
      // every call.
      return compactVal == 0 ? BigDecimal.ZERO : new BigDecimal(BigInteger.valueOf(compactVal), scale);
    }
    // The BigInteger reader is taken from the class of the first referenced value and kept.
    if (integerReader == null) {
      ValueFormatter candidate = heap.getMetadataOf(intRef).getArrayLayout();
      // If the referenced class has no BigIntegerValue, the value reads as zero and no reader is
      // kept. The next call tries again.
      if (!(candidate instanceof BigIntegerValue)) return BigDecimal.ZERO;
      integerReader = (BigIntegerValue) candidate;
    }
    BigInteger intVal = integerReader.readBigInteger(heap, intRef);
    // A zero magnitude gives BigDecimal.ZERO with scale 0, so the stored scale is dropped for zero
    // values.
    BigDecimal result = intVal.equals(BigInteger.ZERO) ? BigDecimal.ZERO : new BigDecimal(intVal, scale);
    return cache.cacheNumber(objectAddr, result);
  }

  @Override
  @NotNull
  public BigDecimal readObject(@NotNull Heap heap, int objectAddr) {
    return readBigDecimal(heap, objectAddr);
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int objectAddr) {
    return heap.numberCache.cacheString(objectAddr, readBigDecimal(heap, objectAddr));
  }
}
