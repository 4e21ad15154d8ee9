package com.alvero.allocation;

import com.alvero.annotations.NotNull;

/**
 * Fully qualified display names of core Java classes.
 */
public final class JavaClassNames {
  private JavaClassNames() {}

  @NotNull
  public static String objectClass() {
    return "java.lang.Object";
  }

  /** The class given to objects whose own class is missing or bad: a plain 8-byte object with no fields. */
  @NotNull
  public static String placeholderClass() {
    return objectClass();
  }

  @NotNull
  public static String objectArrayClass() {
    return "java.lang.Object[]";
  }

  @NotNull
  public static String stringClass() {
    return "java.lang.String";
  }

  @NotNull
  public static String classClass() {
    return "java.lang.Class";
  }
}
