/*
 * Holds the unit strings MB and GB as public string constants.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public class MemoryFormatterConstantsClr
{
  @NotNull
  public static final String MB = "MB";

  @NotNull
  public static final String GB = "GB";
}
