/*
 * Holds the unit and percent strings used as option keys by the heap and non-heap memory macros.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public class MemoryFormatterConstantsYjp
{

  @NotNull
  public static final String KB = "KB";

  @NotNull
  public static final String MB = "MB";

  @NotNull
  public static final String GB = "GB";

  @NotNull
  public static final String PERCENT = "%";
}
