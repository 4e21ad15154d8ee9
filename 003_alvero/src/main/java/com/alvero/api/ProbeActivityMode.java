package com.alvero.api;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a probe records: always, never, or as its triggers decide.
 */
public enum ProbeActivityMode {
  @SerializedName("on") ON,
  @SerializedName("off") OFF,
  @SerializedName("auto") AUTO,
}
