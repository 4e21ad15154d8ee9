/*
 * Maps attribute names to Attribute values and offers typed reads. The typed reads come in two
 * kinds: get-style reads return null or a default when a name is absent, while require-style reads
 * throw n. Each read cast is unchecked, so a value of the wrong type raises ClassCastException
 * where it is used. The int reads go through the long value and reject results outside the int
 * range.
 */
package com.alvero.youmonitor;

import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.d;
import com.alvero.youmonitor.attributes.h;
import com.alvero.youmonitor.g.n;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Attributes extends HashMap<String, Attribute> {
  @SuppressWarnings("TypeParameterHidesVisibleType")
  public <T extends Attribute> T attribute(final @NotNull String name) {
    final Attribute attribute = get(name);
    if (attribute == null) return (null);
    // The generic cast is not checked here; the caller's assignment or cast to a concrete type
    // performs the check.
    return ((T) attribute);
  }

  @SuppressWarnings("TypeParameterHidesVisibleType")
  public <T extends Attribute> @NotNull T require(final @NotNull String name) {
    final Attribute attribute = attribute(name);
    if (attribute == null) throw new n("missing attribute " + name);
    return ((T) attribute);
  }

  public boolean isTrue(final @NotNull String name) {
    // Compares by identity with the shared TRUE instance, so an absent name or any other value
    // gives false.
    return (attribute(name) == com.alvero.youmonitor.attributes.a_2.TRUE);
  }

  public @NotNull String requireString(final @NotNull String name) {
    // The cast to h throws ClassCastException if the attribute has another type.
    return (((h) require(name)).a);
  }

  public String getString(final @NotNull String name) {
    final h s = attribute(name);
    return (s == null ? null : s.a);
  }

  public long getLong(final @NotNull String name) {
    final d s = attribute(name);
    // An absent attribute gives 0, which cannot be told apart from a stored 0; the two-argument
    // form lets the caller choose the default.
    return (s == null ? 0L : s.a);
  }

  public long getLong(final @NotNull String name, final long defLong) {
    final d s = attribute(name);
    return (s == null ? defLong : s.a);
  }

  public int getInt(final @NotNull String name) {
    final long l = getLong(name);
    // Narrows only when the value fits, so 3000000000 throws n instead of wrapping to a negative
    // int; an absent attribute gives 0.
    if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return ((int)l);
    throw new n("int value " + l + " out of range for the attribute " + name);
  }

  public long requireLong(final @NotNull String name) {
    return (((d) require(name)).a);
  }

  public int requireInt(final @NotNull String name) {
    final long l = requireLong(name);
    // Same range check as getInt, but an absent attribute throws from require before the check
    // runs.
    if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return ((int)l);
    throw new n("int value " + l + " out of range for the attribute " + name);
  }

}
