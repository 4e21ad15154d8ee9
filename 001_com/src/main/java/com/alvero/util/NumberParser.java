package com.alvero.util;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.StringUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The string helpers of {@link StringUtils} under the name that the probes and loaders import.
 */
public final class NumberParser extends StringUtils {
  /** The charset of the header of a heap dump file. */
  public static final @NotNull Charset HEADER_CHARSET = StandardCharsets.US_ASCII;

  private NumberParser() {
  }

  /**
   * nonNull and toVersion both only call nullToEmpty; toVersion does not parse a version.
   */
  public static @NotNull String nonNull(@Nullable2 String s) { return nullToEmpty(s); }
  public static @NotNull String toVersion(@Nullable2 String s) { return nullToEmpty(s); }
  /**
   * formatId and formatValue only rename idToHex and valueToString.
   */
  public static @NotNull String formatId(long id) { return idToHex(id); }
  public static @NotNull String formatValue(@Nullable2 Object value) { return valueToString(value); }
}
