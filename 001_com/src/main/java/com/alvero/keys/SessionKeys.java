/*
 * Supplies the three one-letter parameter names that UpdateRequest attaches to its update URL.
 */
package com.alvero.keys;

import com.alvero.annotations.NotNull;

public final class SessionKeys {
  public @NotNull
  String typeKey() {
    return "t";
  }

  public @NotNull
  String getHostId() {
    return "h";
  }

  public @NotNull
  String processKey() {
    return "p";
  }
}
