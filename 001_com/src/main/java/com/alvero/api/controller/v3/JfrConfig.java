/*
 * Read-only description of one JFR configuration, built by Gson from the list that
 * Controller.getJfrConfigs returns. It has no setters, so each field is null unless its "name",
 * "label" or "description" key was present.
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable;

public class JfrConfig {

  @Expose
  @SerializedName("name")
  @Nullable
  private String myName;

  @Expose
  @SerializedName("label")
  @Nullable
  private String myLabel;

  @Expose
  @SerializedName("description")
  @Nullable
  private String myDescription;

  @Nullable
  public String getName() {
    return myName;
  }

  @Nullable
  public String getLabel() {
    return myLabel;
  }

  @Nullable
  public String getDescription() {
    return myDescription;
  }
}
