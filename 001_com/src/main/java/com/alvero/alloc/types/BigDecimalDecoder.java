/*
 * Turns a decimal-number object in a heap snapshot into a BigDecimal for display and sorting. The
 * constructor picks one of two field layouts once, and readDecimal does all the reading. It first
 * checks the per-snapshot number cache in snapshot.monitor. It then builds the value either from a
 * compact long plus a scale, or by handing the referenced big-integer object to a
 * BigIntegerDecoder found on that object's class, and stores the result back in the cache.
 * writeValue, describe, readBigDecimal and sortKey all go through it.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.NumberFormatCache;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BigDecimalDecoder extends ValueDecoder {
  private final int intCompactIndex;
  private final int intValIndex;
  private final int scaleIndex;
  @Nullable BigIntegerDecoder integerDecoder;

  public BigDecimalDecoder(@NotNull ClassInfo classInfo) {
    super(classInfo);

    // An intVal field selects the first layout; otherwise the laside, bi and cachedScale-or-scale
    // members are used, and any lookup that fails leaves its index at -1.
    int valueIndex = classInfo.indexOfField("intVal");
    if (valueIndex != -1) {
      this.intCompactIndex = classInfo.indexOfMethod("intCompact");
      this.intValIndex = valueIndex;
      this.scaleIndex = classInfo.indexOfMethod("scale");
    }
    else {
      this.intCompactIndex = classInfo.indexOfMethod("laside");
      this.intValIndex = classInfo.indexOfField("bi");
      this.scaleIndex = classInfo.indexAnyOfMethod("cachedScale", "scale");
    }
  }

  @Override
  public void writeValue(@NotNull IconTarget target, @NotNull HeapSnapshot snapshot, int objectId) {
    appendTo(target, describe(snapshot, objectId));
  }

  @NotNull
  public BigDecimal readBigDecimal(@NotNull HeapSnapshot snapshot, int objectId) {
    return readDecimal(snapshot,objectId);
  }

  @Override
  @NotNull
  public String describe(@NotNull HeapSnapshot snapshot, int objectId) {
    return snapshot.monitor.format(objectId, readDecimal(snapshot,objectId));
  }

  @NotNull
  private BigDecimal readDecimal(@NotNull HeapSnapshot snapshot, int objectId) {
    // If any member was not found, every read yields zero without touching the object's fields.
    if (intCompactIndex == -1 || scaleIndex == -1 || intValIndex == -1)
      return BigDecimal.ZERO;

    NumberFormatCache formatCache = snapshot.monitor;
    BigDecimal cached = formatCache.getBigDecimal(objectId);
    if (cached != null)
      return cached;

    long compactVal = snapshot.readField(objectId, intCompactIndex);
    int scale = (int)snapshot.readField(objectId, scaleIndex);

    // A zero reference means no big unscaled value is stored, so the compact long is used instead:
    // compactVal 12345 with scale 2 gives 123.45.
    int intRef = snapshot.getRef(objectId, 1 + intValIndex);
    if (intRef == 0)
      return compactVal == 0 ? BigDecimal.ZERO : new BigDecimal(BigInteger.valueOf(compactVal), scale);

    // The decoder is resolved from the first referenced object's class and then reused for every
    // object; if that class carries no BigIntegerDecoder the result is zero and the lookup is
    // tried again on the next call.
    if (integerDecoder == null) {
      ValueDecoder candidate = snapshot.getClassInfoOf(intRef).getExtraInfo();
      if (!(candidate instanceof BigIntegerDecoder))
        return BigDecimal.ZERO;
      integerDecoder = (BigIntegerDecoder)candidate;
    }
    BigInteger intVal = integerDecoder.readInteger(snapshot, intRef);

    // A zero unscaled value always gives BigDecimal.ZERO whatever the scale, and cacheNumber's
    // return value is what callers receive.
    BigDecimal result = intVal.equals(BigInteger.ZERO) ? BigDecimal.ZERO : new BigDecimal(intVal, scale);
    return formatCache.cacheNumber(objectId, result);
  }

  @Override
  @NotNull
  public Comparable sortKey(@NotNull HeapSnapshot snapshot, int objectId) {
    return readBigDecimal(snapshot, objectId);
  }
}
