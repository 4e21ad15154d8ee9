package com.alvero.config;

import collections.primitive.AbstractTranslatableIdMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Saver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public final class ClassMapping {
  public static final @NotNull ClassMapping[] EMPTY_ARRAY = new ClassMapping[0];

  private final @NotNull String obfuscatedName;
  private final @NotNull String originalName;
  private final @NotNull HashMap<String, String> fieldMap = new HashMap<>();
  private final @NotNull AbstractTranslatableIdMap lineNumberMap = new AbstractTranslatableIdMap();
  private final @NotNull HashMap<String, String> methodMap = new HashMap<>();

  public ClassMapping(@NotNull String obfuscatedName, @NotNull String originalName) {
    this.obfuscatedName = obfuscatedName;
    this.originalName = originalName;
  }

  public @NotNull String getObfuscatedName() {
    return obfuscatedName;
  }

  public @NotNull String getOriginalName() {
    return originalName;
  }

  public void mapField(@NotNull String originalName, @NotNull String obfuscatedName) {
    fieldMap.put(obfuscatedName, originalName);
  }

  public @NotNull Set<? extends String> getFieldNames() {
    return fieldMap.keySet();
  }

  public @NotNull Set<? extends String> getMethodIds() {
    return methodMap.keySet();
  }

  /** @return original name by obfuscated name */
  public @Nullable2 String getMappedField(@NotNull String obfuscatedName) {
    return fieldMap.get(obfuscatedName);
  }

  public void mapMethod(@NotNull String originalName, @NotNull String desc, @NotNull String obfuscatedName) {
    // Only descriptors wrapped in parentheses, such as "(I)", are accepted; anything else fails
    // before the table changes.
    Preconditions2.requireTrue(desc.startsWith("(") && desc.endsWith(")"), "invalid signature: " + desc);
    methodMap.put(uniqueMethodId(obfuscatedName, desc), originalName);
  }

  /**
   * @return original name if found
   */
  public @Nullable2 String getMappedMethod(@NotNull String name, @NotNull String desc) {
    return methodMap.get(uniqueMethodId(name, desc));
  }

  public void mapLine(int obfuscatedLine, int originalLine) {
    lineNumberMap.put(originalLine, obfuscatedLine);
  }

  /** @return {@code obfuscatedLine} itself if not remapped */
  public int getOriginalLine(int obfuscatedLine) {
    return lineNumberMap.containsKey(obfuscatedLine) ? lineNumberMap.get(obfuscatedLine) : obfuscatedLine;
  }

  public static @NotNull String uniqueMethodId(@NotNull String name, @NotNull String desc) {
    // The key is the descriptor, then ';', then the name: name "a" with "(I)" gives "(I);a".
    return desc + ";" + name;
  }

  /**
   * @return Saver with left=desc, right=name
   */
  public static @NotNull Saver<String, String> parseUniqueMethodId(@NotNull String uniqueMethodId) {
    // Splitting at the last ';' keeps any ';' inside the descriptor on the left: "(I);a" gives
    // left "(I)" and right "a", and a key with no ';' throws.
    int i = uniqueMethodId.lastIndexOf(';');
    if (i != -1) {
      return new Saver<>(uniqueMethodId.substring(0, i), uniqueMethodId.substring(i + 1));
    } else {
      throw new RuntimeException("Cannot parse; uniqueMethodId=" + uniqueMethodId);
    }
  }

  public static @NotNull ClassMapping[] toArray(@NotNull Collection<ClassMapping> mappings) {
    return mappings.toArray(new ClassMapping[0]);
  }
}
