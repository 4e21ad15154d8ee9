package com.alvero.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alvero.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public final class GsonUtil {
  private GsonUtil() {
  }

  /**
   * Reads a JSON object as a map with keys of {@code keyClass} and values of {@code valueClass}; JSON
   * null gives an empty map.
   */
  public static @NotNull <K, V> Map<K, V> deserializeMap(@NotNull Gson gson, @NotNull JsonElement json,
                                                         @NotNull Class<K> keyClass, @NotNull Class<V> valueClass) {
    @SuppressWarnings("unchecked")
    final TypeToken<Map<K, V>> type = (TypeToken<Map<K, V>>) TypeToken.getParameterized(Map.class, keyClass, valueClass);
    final Map<K, V> map = gson.fromJson(json, type);
    // fromJson gives null for JSON null; a new mutable HashMap stands in, so callers never get
    // null.
    return map != null ? map : new HashMap<>();
  }
}
