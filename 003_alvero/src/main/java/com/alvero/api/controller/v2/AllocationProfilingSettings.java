/*
 * Carries optional allocation profiling parameters as a Gson object whose JSON keys come from the
 * annotations; a null field means the value is not set. Each setter returns this so calls can be
 * chained.
 */
package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public class AllocationProfilingSettings {
  @Expose
  @SerializedName("mode")
  private @Nullable AllocationProfilingMode myMode;

  @Expose
  @SerializedName("sizeLimit")
  private @Nullable Integer mySizeLimit;

  @Expose
  @SerializedName("recordEach")
  private @Nullable Integer myRecordEach;

  @Expose
  @SerializedName("heapSamplingInterval")
  private @Nullable Integer myHeapSamplingInterval;

  public @Nullable AllocationProfilingMode getMode() {
    return myMode;
  }

  public @NotNull AllocationProfilingSettings setMode(@Nullable AllocationProfilingMode mode) {
    myMode = mode;
    return this;
  }

  public @Nullable Integer getSizeLimit() {
    return mySizeLimit;
  }

  public @NotNull AllocationProfilingSettings setSizeLimit(@Nullable Integer limit) {
    mySizeLimit = limit;
    return this;
  }

  public @Nullable Integer getRecordEach() {
    return myRecordEach;
  }

  public @NotNull AllocationProfilingSettings setRecordEach(@Nullable Integer each) {
    myRecordEach = each;
    return this;
  }

  public @Nullable Integer getHeapSamplingInterval() {
    return myHeapSamplingInterval;
  }

  public @NotNull AllocationProfilingSettings setHeapSamplingInterval(@Nullable Integer interval) {
    // Only this setter validates its input: null clears the value and zero is accepted, but for
    // example -5 throws IllegalArgumentException ending in -5 and leaves the previous value
    // unchanged.
    if (interval != null && interval < 0) {
      throw new IllegalArgumentException("Heap sampling interval is negative: " + interval);
    }
    myHeapSamplingInterval = interval;
    return this;
  }
}
