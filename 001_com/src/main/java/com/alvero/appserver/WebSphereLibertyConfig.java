/*
 * Supplies only a server type constant and a fixed application name; everything else is inherited
 * from ServerXmlIntegration.
 */
package com.alvero.appserver;

import org.jetbrains.annotations.NotNull;

public final class WebSphereLibertyConfig extends ServerXmlIntegration {

  @Override
  @NotNull
  public ServerType getServerType() {
    ServerType serverType = ServerType.WEBSPHERE_LIBERTY;
    if (serverType == null)
      throw new IllegalStateException("Method must not return null");
    return serverType;
  }

  @Override
  @NotNull
  String getAppName() {
    return "WebSphereLiberty";
  }
}
