/*
 * A Gson type adapter that maps AppVersion to and from a JSON string. read parses the next string
 * token with AppVersion.parse, and write emits getVersionString.
 */
package com.alvero.update;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.annotations.NotNull;
import com.alvero.support.AppVersion;

import java.io.IOException;

public class VersionAdapter extends TypeAdapter<AppVersion> {
  @Override
  @NotNull
  public AppVersion read(@NotNull JsonReader reader) throws IOException {
    return AppVersion.parse(reader.nextString());
  }

  @Override
  public void write(@NotNull JsonWriter out, @NotNull AppVersion value) throws IOException {
    out.value(value.getVersionString());
  }
}
