package com.alvero.ak.table;

import com.alvero.util2.SystemProperties;

public final class TreeSettings {
  /**
   * Read once at class load; defaults to 5 when the property is unset.
   */
  public static final int autoExpandDepth = SystemProperties.getInt("yk.autoExpandDepth", 5);
}
