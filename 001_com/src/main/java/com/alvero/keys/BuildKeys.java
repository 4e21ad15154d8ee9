/*
 * Returns the constant parameter name "build" from its single instance method.
 */
package com.alvero.keys;

import com.alvero.annotations.NotNull;

public final class BuildKeys {
  public @NotNull String buildKey() {
    return "build";
  }
}
