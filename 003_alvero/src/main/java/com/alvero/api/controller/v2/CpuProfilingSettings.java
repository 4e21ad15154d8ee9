/*
 * Parameter object shared by the CPU start commands: one nullable settings string sent under the
 * key "settings". The setter returns this for chaining and checks nothing.
 */
package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class CpuProfilingSettings {
  @Nullable2
  @Expose
  @SerializedName("settings")
  private String mySettings;

  @Nullable2
  public String getSettings() {
    return mySettings;
  }

  public @NotNull CpuProfilingSettings setSettings(final @Nullable2 String settings) {
    mySettings = settings;
    return this;
  }
}
