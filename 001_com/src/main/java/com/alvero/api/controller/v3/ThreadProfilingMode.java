package com.alvero.api.controller.v3;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads and writes "full" and "states", so the constant names can change freely.
 */
public enum ThreadProfilingMode {
  @SerializedName("full") FULL,
  @SerializedName("states") STATES,
}
