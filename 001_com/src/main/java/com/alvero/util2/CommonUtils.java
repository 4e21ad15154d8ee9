package com.alvero.util2;

import com.alvero.annotations.Nullable2;

/**
 * Defaults for values that may be null.
 */
public final class CommonUtils {
  private CommonUtils() {
  }

  /** The value, or the default where the value is null. */
  public static <T> T orDefault(@Nullable2 T value, T defaultValue) { return value != null ? value : defaultValue; }
  /**
   * These aliases match orDefault exactly; the default may be null and is always evaluated, even
   * when unused.
   */
  public static <T> T firstNonNull(@Nullable2 T value, T defaultValue) { return orDefault(value, defaultValue); }
  public static <T> T ifNull(@Nullable2 T value, T defaultValue) { return orDefault(value, defaultValue); }
  public static <T> T valueOrDefault(@Nullable2 T value, T defaultValue) { return orDefault(value, defaultValue); }
  /** The directory given, or the default one where none is given. */
  public static java.io.File resolveDirectory(@Nullable2 java.io.File dir, java.io.File defaultDir) { return orDefault(dir, defaultDir); }
  public static <T> T defaultIfNull(@Nullable2 T value, T defaultValue) { return orDefault(value, defaultValue); }
}
