/*
 * Fluent parameter object for startJfr, written by Gson under the keys "configName" and "maxSize".
 */
package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class JfrSettings {
  @Expose
  @SerializedName("configName")
  @Nullable2
  private String myConfigName;

  @Expose
  @SerializedName("maxSize")
  @Nullable2

  private Long myMaxSize;

  @Nullable2
  public String getConfigName() {
    return myConfigName;
  }

  /**
   * Returns this so that setMaxSize can chain after it.
   */
  public @NotNull JfrSettings setConfigName(@Nullable2 String name) {
    myConfigName = name;
    return this;
  }

  @Nullable2
  public Long getMaxSize() {
    return myMaxSize;
  }

  /**
   * Stores any Long, including null, zero or a negative number; nothing is checked here.
   */
  public @NotNull JfrSettings setMaxSize(@Nullable2 Long maxSize) {
    myMaxSize = maxSize;
    return this;
  }
}
