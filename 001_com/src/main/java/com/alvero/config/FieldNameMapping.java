package com.alvero.config;

import com.alvero.annotations.NotNull;
import com.alvero.support.Objects2;

import java.util.HashMap;

public final class FieldNameMapping {
  private final @NotNull HashMap<String, String> fieldNames = new HashMap<>();

  /**
   * Returns the input name unchanged when no mapping exists.
   */
  public @NotNull String mapFieldName(@NotNull String fieldName) {
    return Objects2.firstNonNull(fieldNames.get(fieldName), fieldName);
  }

  public void addFieldName(@NotNull String originalName, @NotNull String obfuscatedName) {
    fieldNames.put(obfuscatedName, originalName);
  }
}
