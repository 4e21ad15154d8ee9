/*
 * A server.xml-based integration that only supplies its own server type and application name to
 * the shared base.
 */
package com.alvero.appserver;

import org.jetbrains.annotations.NotNull;

public final class OpenLibertyIntegration extends ServerXmlIntegration {

    @Override
    @NotNull
    public ServerType getServerType() {
        return ServerType.OPEN_LIBERTY;
    }

    @Override
    @NotNull
    String getAppName() {
        return "OpenLiberty";
    }

}
