package com.alvero.api.controller.v3;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps each constant by its serialized name, so the Java names can change without affecting
 * requests.
 */
public enum CpuProfilingMode {
  @SerializedName("sampling") SAMPLING,
  @SerializedName("tracing") TRACING,
  @SerializedName("callCounting") CALL_COUNTING,
}
