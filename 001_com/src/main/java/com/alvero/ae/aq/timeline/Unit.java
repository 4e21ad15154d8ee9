/*
 * Lists the units a chart value can carry, each with the JSON name Gson uses for it and a scale
 * factor that the constructor requires to be positive. toNonPerSecond maps each per-second unit to
 * its base unit.
 */
package com.alvero.ae.aq.timeline;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

public enum Unit {
  @Expose @SerializedName("percent") PERCENT(100),
  @Expose @SerializedName("abs") ABSOLUTE(10),
  @Expose @SerializedName("abs_per_sec") ABSOLUTE_PER_SEC(10),
  @Expose @SerializedName("abs_scalable") ABSOLUTE_SCALABLE(10),
  @Expose @SerializedName("abs_scalable_per_sec") ABSOLUTE_SCALABLE_PER_SEC(10),
  @Expose @SerializedName("byte") BYTE(1024),
  @Expose @SerializedName("bytes_per_sec") BYTES_PER_SEC(1024),
  @Expose @SerializedName("ms") MS(1000),
  @Expose @SerializedName("mks") MKS(1000);

  private final long scale;

  Unit(long l) {
    scale = Preconditions2.requirePositive(l);
  }

  public long getScale() {return scale;}

  public @NotNull Unit toNonPerSecond() {
    Unit result = this;
    // Base units fall through unchanged; for example BYTES_PER_SEC becomes BYTE, while MS stays
    // MS.
    switch (result) {
    case ABSOLUTE_PER_SEC:
      result = ABSOLUTE;
      break;
    case ABSOLUTE_SCALABLE_PER_SEC:
      result = ABSOLUTE_SCALABLE;
      break;
    case BYTES_PER_SEC:
      result = BYTE;
      break;
    }
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
