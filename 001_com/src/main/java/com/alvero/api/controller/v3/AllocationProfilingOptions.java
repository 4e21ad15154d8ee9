/*
 * Chainable option holder that Controller.startAllocationProfiling sends as its request body and
 * that Status carries in its allocationProfilingOptions field, with a mode and an interval under
 * the keys "mode" and "interval". Each setter stores its argument and returns the same instance,
 * so calls can be chained.
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class AllocationProfilingOptions {
  @Expose
  @SerializedName("mode")
  @Nullable
  private AllocationProfilingMode myMode;

  @Expose
  @SerializedName("interval")
  @Nullable
  private Long myInterval;

  @Nullable
  public AllocationProfilingMode getMode() {
    return myMode;
  }

  /**
   * @param mode default null
   */
  @NotNull
  public AllocationProfilingOptions setMode(@Nullable AllocationProfilingMode mode) {
    myMode = mode;
    return this;
  }

  @Nullable
  public Long getInterval() {
    return myInterval;
  }

  /**
   * @param interval default null
   */
  @NotNull
  public AllocationProfilingOptions setInterval(@Nullable Long interval) {
    myInterval = interval;
    return this;
  }
}
