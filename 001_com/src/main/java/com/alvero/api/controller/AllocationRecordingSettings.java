package com.alvero.api.controller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/** The parameter of {@link Controller#startAllocationRecording}; a field left null keeps the agent's setting. */
public class AllocationRecordingSettings {
  @Expose
  @SerializedName("mode")
  @Nullable
  private AllocationRecordingMode myMode;

  /**
   * Boxed so that null can mean unset instead of 0.
   */
  @Expose
  @SerializedName("sizeLimit")
  @Nullable
  private Integer mySizeLimit;

  @Expose
  @SerializedName("recordEach")
  @Nullable
  private Integer myRecordEach;

  /**
   * Each setter returns this for chaining; passing null puts the field back to unset.
   */
  @NotNull
  public AllocationRecordingSettings setMode(@Nullable AllocationRecordingMode mode) {
    myMode = mode;
    return this;
  }

  @NotNull
  public AllocationRecordingSettings setSizeLimit(@Nullable Integer sizeLimit) {
    mySizeLimit = sizeLimit;
    return this;
  }

  @NotNull
  public AllocationRecordingSettings setRecordEach(@Nullable Integer recordEach) {
    myRecordEach = recordEach;
    return this;
  }
}
