/*
 * Reads the automatic expansion depth from a system property, with a default of 5.
 */
package com.alvero.ak.table;

import com.alvero.support.SystemProperties;

public final class TreeSettings {
  public static final int maxDepth = SystemProperties.getInt("yk.autoExpandDepth", 5);
}
