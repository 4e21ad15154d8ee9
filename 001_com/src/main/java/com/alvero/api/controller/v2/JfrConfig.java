/*
 * Read-only description of one JFR configuration, decoded by Gson from the getJfrConfigs result.
 * With no setters or constructor arguments, its fields are filled only by deserialization, and any
 * missing key leaves null.
 */
package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable2;

public class JfrConfig {
  @Expose
  @SerializedName("name")
  @Nullable2
  private String myName;

  @Expose
  @SerializedName("label")
  @Nullable2
  private String myLabel;

  @Expose
  @SerializedName("description")
  @Nullable2
  private String myDescription;

  @Nullable2
  public String getName() {
    return myName;
  }

  @Nullable2
  public String getLabel() {
    return myLabel;
  }

  @Nullable2
  public String getDescription() {
    return myDescription;
  }
}
