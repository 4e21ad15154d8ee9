/*
 * Supplies the query-parameter names that ActivateRequest uses when it builds an activation URL.
 * Each method returns a constant one-letter string, and several of the letters repeat those
 * returned by the other key classes.
 */
package com.alvero.keys;

import com.alvero.annotations.NotNull;

public final class ActivationKeys {
  public @NotNull
  String typeKey() {
    return "t";
  }

  public @NotNull
  String lifetimeKey() {
    return "l";
  }

  public @NotNull
  String getHostId() {
    return "h";
  }

  public @NotNull
  String nodeKey() {
    return "n";
  }

  public @NotNull
  String timestampKey() {
    return "r";
  }

  public @NotNull
  String countKey() {
    return "q";
  }

  public @NotNull
  String getHostName() {
    return "m";
  }

  public @NotNull
  String userKey() {
    return "u";
  }

  public @NotNull
  String processKey() {
    return "p";
  }
}
