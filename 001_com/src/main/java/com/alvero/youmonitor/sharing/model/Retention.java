/*
 * Holds a build-count retention setting, initialized to a fresh BuildCount on construction.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class Retention {

  @SerializedName("count")
  @Nullable
  public BuildCount count = new BuildCount();
}
