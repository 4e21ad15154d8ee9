/*
 * Immutable request body for Controller.advanceGeneration, holding one optional description under
 * the JSON key "description".
 */
package com.alvero.api.controller.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.Nullable;

class AdvanceGenerationOptions {

  @Expose
  @SerializedName("description")
  @Nullable
  private final String myDescription;

  public AdvanceGenerationOptions(@Nullable String description) {
    myDescription = description;
  }
}
