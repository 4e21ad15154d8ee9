/*
 * Keeps two caches per object id: a parsed Number and its formatted string. The typed getters
 * return null when nothing, or a different Number type, is cached for the id. formatNumber returns
 * the first string stored for an id and ignores later values of n for that id.
 */
package com.alvero.alloc;

import app.hash.IntMap;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NumberFormatCache {

  private final IntMap<Number> numbers = new IntMap<>();
  private final IntMap<String> strings = new IntMap<>();

  @Nullable
  public BigInteger getBigInteger(int objectId) {
    final Number result = numbers.get(objectId);
    return result instanceof BigInteger ? (BigInteger) result : null;
  }

  @Nullable
  public BigDecimal getBigDecimal(int objectId) {
    final Number result = numbers.get(objectId);
    return result instanceof BigDecimal ? (BigDecimal) result : null;
  }

  @NotNull
  public <T extends Number> T cacheNumber(int objectId, @NotNull T n) {
    numbers.put(objectId, n);
    return n;
  }

  @NotNull
  public String format(int objectId, @NotNull Number n) { return formatNumber(objectId, n); }

  @NotNull
  public String formatNumber(int objectId, @NotNull Number n) {
    String cached = strings.get(objectId);
    if (cached != null) {
      return cached;
    }
    String result = numberToString(n);
    strings.put(objectId, result);
    return result;
  }

  private static String numberToString(Number n) {
    try {
      // BigDecimal is printed without an exponent. If conversion throws, the exception's text is
      // returned, and formatNumber caches it like any other result.
      return n instanceof BigDecimal ? ((BigDecimal)n).toPlainString() : n.toString();
    } catch (Exception e) {
      return e.toString();
    }
  }
}
