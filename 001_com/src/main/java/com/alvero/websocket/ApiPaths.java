package com.alvero.websocket;

import com.alvero.annotations.NotNull;

/**
 * The path splitting of {@link AsyncUtil} under the name that the agent and product paths use.
 */
public final class ApiPaths {
  private ApiPaths() {
  }

  @NotNull
  public static String[] split(@NotNull String path) {
    // Delegates entirely; the splitting rules, empty segments included, are those of AsyncUtil.
    return AsyncUtil.splitPath(path);
  }
}
