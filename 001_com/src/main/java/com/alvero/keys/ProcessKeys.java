/*
 * Holds the parameter names shared by AliveRequest and DetachRequest. Only AliveRequest adds
 * pidKey, the one name longer than a letter.
 */
package com.alvero.keys;

import com.alvero.annotations.NotNull;

public final class ProcessKeys {
  public @NotNull String typeKey() {
    return "t";
  }

  public @NotNull String getHostId() {
    return "h";
  }

  public @NotNull String processKey() {
    return "p";
  }

  public @NotNull String pidKey() {
    return "pid";
  }
}
