/*
 * Immutable parameter for advanceGeneration; Gson writes the description, possibly null, under the
 * key "description", and it cannot change after construction.
 */
package com.alvero.api.controller.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable2;

public class AdvanceGenerationParam {
  @Expose
  @SerializedName("description")
  @Nullable2
  private final String myDescription;

  public AdvanceGenerationParam(@Nullable2 String description) {
    myDescription = description;
  }
}
