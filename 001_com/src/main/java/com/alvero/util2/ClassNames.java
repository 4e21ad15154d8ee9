/*
 * Returns null for an empty name or a valid class name, otherwise an error message that quotes the
 * name when quote is true.
 */
package com.alvero.util2;

import com.alvero.support.StringUtils;

public class ClassNames {

  public static String checkClassName(String name, final boolean quote) {
    if (name.isEmpty()) return null;
    if (StringUtils.isValidClassName(name)) return null;
    final String valueText = quote ? " '" + name + '\'' : "";
    return "Invalid class or interface name" + valueText;
  }

}
