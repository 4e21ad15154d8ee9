/*
 * Holds the parameter name "id", which EvalRequest uses for its session value.
 */
package com.alvero.keys;

import com.alvero.annotations.NotNull;

public class HostIdKey {
  public @NotNull
  String idKey() {
    return "id";
  }
}
