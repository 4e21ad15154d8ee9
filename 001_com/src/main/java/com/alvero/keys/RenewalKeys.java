/*
 * Holds the single parameter name "t", under which RenewalRequest sends its value.
 */
package com.alvero.keys;

import com.alvero.annotations.NotNull;

public final class RenewalKeys {
  public @NotNull String typeKey() {
    return "t";
  }
}
