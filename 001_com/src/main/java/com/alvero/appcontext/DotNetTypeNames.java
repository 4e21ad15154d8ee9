/*
 * Supplies the fully qualified .NET type names for Object, Object array, String and Type as fixed
 * strings, for callers that match type names.
 */
package com.alvero.appcontext;

import com.alvero.annotations.NotNull;

public final class DotNetTypeNames {
  @NotNull
  public static String objectTypeName() {
    return "System.Object";
  }

  @NotNull
  public static String objectArrayTypeName() {
    return "System.Object[]";
  }

  @NotNull
  public static String stringTypeName() {
    return "System.String";
  }

  @NotNull
  public static String typeTypeName() {
    return "System.Type";
  }

  private DotNetTypeNames() {
  }
}
