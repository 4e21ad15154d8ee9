/*
 * Builds two shared Gson instances that differ only in pretty printing, both with HTML escaping
 * disabled and custom adapters for versions, architectures, instants and platforms.
 */
package com.alvero.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.support.json.InstantAdapter;
import com.alvero.update.ChannelTypeAdapter;
import com.alvero.update.PlatformAdapter;
import com.alvero.update.VersionAdapter;

import java.time.Instant;

public class JsonConfig {
  @NotNull
  public static final Gson COMPACT_GSON = createGson(false);

  @NotNull
  public static final Gson PRETTY_GSON = createGson(true);

  private static Gson createGson(boolean pretty) {
    final GsonBuilder builder = new GsonBuilder();
    builder.disableHtmlEscaping();
    if (pretty) {
      builder.setPrettyPrinting();
    }
    // nullSafe wraps each adapter so JSON null maps to a null field without reaching the adapter;
    // the Instant adapter is registered as is.
    builder.registerTypeAdapter(AppVersion.class, new VersionAdapter().nullSafe());
    builder.registerTypeAdapter(CpuArch.class, new PlatformAdapter().nullSafe());
    builder.registerTypeAdapter(Instant.class, new InstantAdapter());
    builder.registerTypeAdapter(Platform.class, new ChannelTypeAdapter().nullSafe());
    return builder.create();
  }
}
