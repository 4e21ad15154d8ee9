package com.alvero.api.controller;

import com.google.gson.annotations.SerializedName;

/** How allocation recording keeps the stacks of the recorded objects. */
public enum AllocationRecordingMode {
  /**
   * The SerializedName strings are the JSON values, so renaming a constant keeps them.
   */
  @SerializedName("exactStacks") EXACT_STACKS,
  @SerializedName("sampledStacks") SAMPLED_STACKS,
  @SerializedName("counting") COUNTING,
}
