package com.alvero.util2.json;

import com.alvero.annotations.NotNull;
import com.alvero.support.json.PolymorphicTypeAdapterFactory;

/** {@link PolymorphicTypeAdapterFactory} under the name that the trend store uses. */
public final class JsonTypeRegistry<T> extends PolymorphicTypeAdapterFactory<T> {
  /**
   * Private, so instances come only from create.
   */
  private JsonTypeRegistry(@NotNull Class<T> baseType, @NotNull String typeField) {
    super(baseType, typeField);
  }

  public static <T> @NotNull JsonTypeRegistry<T> create(@NotNull Class<T> baseType, @NotNull String typeField) {
    return new JsonTypeRegistry<>(baseType, typeField);
  }

  @Override
  public @NotNull JsonTypeRegistry<T> withSubtype(@NotNull Class<? extends T> type, @NotNull String name) {
    registerSubtype(type, name);
    return this;
  }
}
