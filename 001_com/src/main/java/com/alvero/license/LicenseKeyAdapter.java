/*
 * Gson type adapter that stores a LicenseKey2 as a plain JSON string. Reading parses one JSON
 * element, takes its string value and builds a new key, which may be invalid. Writing emits the
 * key's raw string. read and write only forward to readKey and writeKey.
 */
package com.alvero.license;

import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class LicenseKeyAdapter extends TypeAdapter<LicenseKey2> {
  public @NotNull LicenseKey2 readKey(@NotNull JsonReader r) {
    String key = Streams.parse(r).getAsString();
    return new LicenseKey2(key);
  }

  public void writeKey(JsonWriter w, LicenseKey2 v) throws IOException {
    Streams.write(new JsonPrimitive(v.key), w);
  }

  @Override
  public @NotNull LicenseKey2 read(@NotNull JsonReader reader) {
    return readKey(reader);
  }

  @Override
  public void write(JsonWriter writer, LicenseKey2 value) throws IOException {
    writeKey(writer, value);
  }
}
