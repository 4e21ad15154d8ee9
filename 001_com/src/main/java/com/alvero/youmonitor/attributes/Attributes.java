/*
 * Gives typed read access to a string-keyed map of attribute values: each getter looks up the
 * name, casts to the expected attribute class and unwraps its value. The OrNull and OrDefault
 * getters, along with getLong and getDouble, treat a missing key as a fallback, while the require
 * getters and getString throw LogStateException. The casts are unchecked, so in the typed getters
 * a key that holds another attribute type fails with ClassCastException instead of falling back.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.eventdata.LogStateException;

import java.util.HashMap;

/**
 * A map of string keys to attribute values of different types.
 */
public class Attributes extends HashMap<String, Attribute> {
  @Nullable
  public <T extends Attribute> T getAttribute(@NotNull String name) {
    Attribute attribute = get(name);
    // The generic cast is erased, so the real type check happens where the caller assigns the
    // result.
    return attribute == null ? null : (T) attribute;
  }

  @NotNull
  public <T extends Attribute> T requireAttribute(@NotNull String name) {
    Attribute attribute = getAttribute(name);
    if (attribute == null) {
      throw new LogStateException("Missing attribute=" + name);
    }
    return (T) attribute;
  }

  /**
   * Compares by identity with the shared TRUE instance, so a missing key or FALSE both give false.
   */
  public boolean isTrue(@NotNull String name) {
    return getAttribute(name) == BooleanAttribute.TRUE;
  }

  @NotNull
  public String getString(@NotNull String name) {
    return ((StringAttribute) requireAttribute(name)).value;
  }

  @Nullable
  public String getStringOrNull(@NotNull String name) {
    StringAttribute attribute = getAttribute(name);
    return attribute == null ? null : attribute.value;
  }

  @NotNull
  public <T extends Enum<?>> T getEnumOrDefault(@NotNull String name, @NotNull T defaultValue) {
    // An enum attribute stored with a null value also falls back to the default.
    Enum value = getEnumOrNull(name);
    return value == null ? defaultValue : (T) value;
  }

  @Nullable
  public <T extends Enum<?>> T getEnumOrNull(@NotNull String name) {
    EnumAttribute attribute = getAttribute(name);
    return attribute == null ? null : (T) attribute.value;
  }

  /**
   * @return 0 if passed name doesn't have corresponding {@link LongAttribute},
   *    otherwise corresponding {@link LongAttribute#value}
   */
  public long getLong(@NotNull String name) {
    LongAttribute attribute = getAttribute(name);
    return attribute == null ? 0 : attribute.value;
  }

  public long getLongOrDefault(@NotNull String name, long defaultValue) {
    LongAttribute attribute = getAttribute(name);
    return attribute == null ? defaultValue : attribute.value;
  }

  /**
   * @return 0 if passed name doesn't have corresponding {@link DoubleAttribute},
   *    otherwise corresponding {@link DoubleAttribute#value}
   */
  public double getDouble(@NotNull String name) {
    DoubleAttribute attribute = getAttribute(name);
    return attribute == null ? 0 : attribute.value;
  }

  /**
   * Same as {@link Attributes#getLong(String)}, but converts to Java 'int';
   * throws if the value doesn't fit into 'int'
   */
  public int getInt(@NotNull String name) {
    long value = getLong(name);
    // Example: a stored 3000000000 exceeds Integer.MAX_VALUE and throws, while a missing key gets
    // 0 from getLong and returns 0.
    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
      return (int) value;
    }
    throw new LogStateException("int value " + value + " out of range for the attribute " + name);
  }

  public long requireLong(@NotNull String name) {
    return ((LongAttribute) requireAttribute(name)).value;
  }

  public int requireInt(@NotNull String name) {
    // Unlike getInt, a missing key throws here through requireAttribute, before the range check
    // runs.
    long value = requireLong(name);
    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
      return (int) value;
    }
    throw new LogStateException("int value " + value + " out of range for the attribute " + name);
  }
}
