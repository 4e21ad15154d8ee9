package com.alvero.util2.json;

import com.alvero.annotations.NotNull;
import com.alvero.support.json.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * The Gson helpers of {@link JsonHelper} under the names that the settings and license code use.
 */
public final class JsonMaps extends JsonHelper {
  /**
   * Built once at class load; a builder's later changes never reach a Gson already created.
   */
  public static final @NotNull Gson GSON = createBuilder().create();

  private JsonMaps() {
  }

  public static @NotNull GsonBuilder newBuilder() {
    return createBuilder();
  }

  public static @NotNull GsonBuilder gsonBuilder() {
    return createBuilder();
  }

  /**
   * Gson writes a null value as the text "null".
   */
  public static @NotNull String toJson(Object value) {
    return GSON.toJson(value);
  }

  /**
   * The list type is given separately so Gson can build its element type.
   */
  public static <C extends List<?>, E> @NotNull List<E> fromJson(@NotNull Gson gson, @NotNull String json,
                                                                 @NotNull Class<C> collectionClass, @NotNull Class<E> elementClass) {
    return fromJsonList(gson, json, collectionClass, elementClass);
  }

  public static <K extends Enum<?>> @NotNull String serializedName(@NotNull K constant) {
    return getSerializedName(constant);
  }
}
