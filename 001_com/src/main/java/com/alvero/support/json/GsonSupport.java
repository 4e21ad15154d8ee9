package com.alvero.support.json;

import com.alvero.annotations.NotNull;
import com.google.gson.GsonBuilder;

/** The Gson builder of {@link JsonHelper} under the name that the repository store uses. */
public final class GsonSupport extends JsonHelper {
  private GsonSupport() {
  }

  /**
   * Returns whatever createBuilder of JsonHelper returns, unchanged.
   */
  public static @NotNull GsonBuilder newBuilder() {
    return createBuilder();
  }
}
