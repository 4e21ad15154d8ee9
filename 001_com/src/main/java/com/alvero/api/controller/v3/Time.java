package com.alvero.api.controller.v3;

import com.google.gson.annotations.SerializedName;

/** Which time sampling and tracing measure: CPU time or wall time. */
public enum Time {
  /**
   * Gson sends "cpu" or "wall", not the constant names.
   */
  @SerializedName("cpu") CPU,
  @SerializedName("wall") WALL,
}
