package com.alvero.support.json;

import com.alvero.annotations.NotNull;
import com.alvero.util2.json.JsonMaps;
import com.google.gson.Gson;

/** The shared Gson instance of {@link JsonMaps} under the name that the error handler uses. */
public final class GsonHolder {
  /**
   * This holds the same instance as JsonMaps.GSON, so both names share one configuration.
   */
  public static final @NotNull Gson gson = JsonMaps.GSON;

  private GsonHolder() {
  }
}
