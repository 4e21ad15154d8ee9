package com.alvero.util2.json;

import com.alvero.annotations.NotNull;
import com.google.gson.Gson;

/**
 * The shared Gson instance under the name that the IDE installers read with.
 */
public final class JsonUtil {
  /**
   * The same instance as JsonSupport.gson.
   */
  public static final @NotNull Gson GSON = JsonSupport.gson;

  private JsonUtil() {
  }
}
