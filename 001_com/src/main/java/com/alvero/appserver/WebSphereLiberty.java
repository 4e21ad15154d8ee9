/*
 * Defines the WebSphere Liberty profile only by its server type and app name, taking all other
 * behaviour from ServerProfile.
 */
package com.alvero.appserver;

import com.alvero.annotations.NotNull;

public final class WebSphereLiberty extends ServerProfile {
  @Override
  public @NotNull ServerType getServerType() {
    ServerType $ = ServerType.WEBSPHERE_LIBERTY;

    if ($ == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return $;
  }

  @Override
  @NotNull String getAppName() {
    return "WebSphereLiberty";
  }
}
