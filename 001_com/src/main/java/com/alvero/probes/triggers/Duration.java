/*
 * Immutable span of time held as a count plus a unit. It converts to milliseconds and to and from
 * a compact text form such as "5s" or "1h". The string constructor finds the unit by its suffix
 * and then parses the digits before it.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;

public final class Duration {
  public static enum Unit {
    MILLISECONDS("Milliseconds", "ms", 1),
    SECONDS("Seconds", "s", 1000),
    MINUTES("Minutes", "m", 1000 * 60),
    HOURS("Hours", "h", 1000 * 60 * 60);

    public final String myName;
    public final String mySerializationPostfix;
    public final int myMilliseconds;

    private Unit(String name, String serializationPostfix, int milliseconds) {
      myName = name;
      mySerializationPostfix = serializationPostfix;
      myMilliseconds = milliseconds;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  public final long myValue;
  public final Unit myUnit;

  public Duration(long value, Unit unit) {
    myValue = value;
    myUnit = unit;
  }

  public Duration(long seconds) {
    this(seconds, Unit.SECONDS);
  }

  public Duration(@NotNull String value) {
    Unit unit = null;
    // Units are tried in declaration order, so "5ms" matches MILLISECONDS before SECONDS. "5m"
    // matches neither "ms" nor "s", so it falls to MINUTES.
    for (Unit u : Unit.values()) {
      if (value.endsWith(u.mySerializationPostfix)) {
        unit = u;
        break;
      }
    }
    if (unit == null) throw new RuntimeException("wrong duration postfix: " + value);
    // Integer.parseInt keeps parsed counts within int range and throws NumberFormatException on a
    // sign-free non-number or on an empty count, as in "s".
    myValue = Integer.parseInt(value.substring(0, value.length() - unit.mySerializationPostfix.length()));
    myUnit = unit;
  }

  public long getMilliseconds() {
    // The int multiplier widens to long, e.g. 2 HOURS gives 2 * 3600000 = 7200000.
    return myValue * myUnit.myMilliseconds;
  }

  public String getSerialized() {
    return myValue + myUnit.mySerializationPostfix;
  }

  public static final @NotNull Duration ZERO = new Duration(0);
}
