package com.alvero.api.controller.v3;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads and writes the serialized names, so renaming a constant does not change the wire
 * value.
 */
public enum AllocationProfilingMode {
  @SerializedName("counting") COUNTING,
  @SerializedName("exactStacks") EXACT_STACKS,
  @SerializedName("heapSampling") HEAP_SAMPLING,
}
