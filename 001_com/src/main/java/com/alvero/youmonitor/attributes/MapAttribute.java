/*
 * Attribute holding a flat string-to-string map, read directly from a JSON object by parse instead
 * of through named attribute keys.
 */
package com.alvero.youmonitor.attributes;

import com.google.gson.stream.JsonReader;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.parsing.AttributeParser;
import lombok.SneakyThrows;

import java.util.HashMap;

/**
 * @see #parse(JsonReader, AttributeParser)
 *
 */
public class MapAttribute implements Attribute {
  @NotNull public final HashMap<String,String> map;

  public MapAttribute(@NotNull HashMap<String, String> map) {
    this.map = map;
  }

  @NotNull
  @SneakyThrows
  public static MapAttribute parse(@NotNull JsonReader reader, @SuppressWarnings("UnusedParameters") @NotNull AttributeParser parser) {
    reader.beginObject();
    HashMap<String,String> map = new HashMap<>();
    while (reader.hasNext()) {
      String key = reader.nextName();
      // Every value is read with nextString, so nested objects or arrays are not accepted; if a
      // key repeats, put keeps the last value.
      String value = reader.nextString();
      map.put(key, value);
    }
    reader.endObject();
    return new MapAttribute(map);
  }
}
