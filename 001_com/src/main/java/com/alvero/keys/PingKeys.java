/*
 * Returns three constant one-letter parameter names, the same letters that SessionKeys returns.
 */
package com.alvero.keys;

import com.alvero.annotations.NotNull;

public final class PingKeys {
  public @NotNull String typeKey() {
    return "t";
  }

  public @NotNull String getHostId() {
    return "h";
  }

  public @NotNull String processKey() {
    return "p";
  }
}
