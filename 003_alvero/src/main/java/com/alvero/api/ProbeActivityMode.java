package com.alvero.api;

import com.alvero.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

/**
 * Whether a probe records: always, never, or as its triggers decide.
 */
public enum ProbeActivityMode {
  /**
   * JSON uses the names and the agent protocol the numbers; changing either breaks the clients
   * that read them.
   */
  @SerializedName("on") ON(0),
  @SerializedName("off") OFF(1),
  @SerializedName("auto") AUTO(2);

  /**
   * The number that stands for the mode in the agent protocol; it follows the declaration order, as
   * the agent clients read it ("modeOrdinal").
   */
  public final int myValue;

  ProbeActivityMode(int value) {
    myValue = value;
  }

  /**
   * The mode with the given protocol number, or null for a number that no mode has.
   */
  public static @Nullable ProbeActivityMode findByValue(int value) {
    for (ProbeActivityMode mode : values()) {
      if (mode.myValue == value) {
        return mode;
      }
    }
    // An unknown number, e.g. 3, gives null, which callers must handle.
    return null;
  }
}
