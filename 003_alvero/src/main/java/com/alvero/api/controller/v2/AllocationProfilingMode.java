/*
 * Lists the allocation profiling modes; Gson writes and reads each one as the string given in its
 * annotation.
 */
package com.alvero.api.controller.v2;

import com.google.gson.annotations.SerializedName;

public enum AllocationProfilingMode {
  @SerializedName("counting") COUNTING,
  @SerializedName("exactStacks") EXACT_STACKS,
  @SuppressWarnings("DeprecatedIsStillUsed")
  @Deprecated
  @SerializedName("sampledStacks") SAMPLED_STACKS,
  @SerializedName("heapSampling") HEAP_SAMPLING,
}
