package com.alvero.util2.json;

import com.alvero.annotations.NotNull;
import com.alvero.support.json.JsonHelper;
import com.google.gson.Gson;

/**
 * The shared Gson instances: {@link #gson} writes compact JSON, {@link #prettyGson} indented JSON.
 */
public final class JsonSupport {
  /**
   * A plain Gson: compact output, null fields left out, and none of JsonHelper's builder settings.
   */
  public static final @NotNull Gson gson = new Gson();
  /**
   * DEFAULT is the same instance as gson.
   */
  public static final @NotNull Gson DEFAULT = gson;
  public static final @NotNull Gson prettyGson = JsonHelper.createBuilder().create();

  private JsonSupport() {
  }
}
