/*
 * Lists the supported servers, each with a display name and a minimum and maximum version;
 * getVersionRange formats that pair for display and collapses equal bounds into a single value.
 */
package com.alvero.appserver;

import com.alvero.annotations.NotNull;

/**
 * Supported servers / runtime environments with their display names and version ranges
 */
public enum ServerType {
    /**
     * Both bounds are empty strings here, so getVersionRange treats them as equal and returns an
     * empty string.
     */
    GENERIC("Other Java application", "", ""),
    GLASSFISH("GlassFish", "5.0", "7.0"),
    JBOSS("JBoss", "7.4", "8.0"),
    JETTY("Jetty", "9.4", "12.1"),
    OPEN_LIBERTY("Open Liberty", "19.0", "25.0"),
    RESIN("Resin", "4.0", "4.0"),
    TOMCAT("Tomcat", "8.5", "11.0"),
    TOMEE("TomEE", "7.0", "10.1"),
    WEBLOGIC("WebLogic", "12.2", "14c"),
    WEBSPHERE("WebSphere", "8.5", "9.0"),
    WEBSPHERE_LIBERTY("WebSphere Liberty", "8.5", "25.0"),
    WILDFLY("WildFly", "8", "37");

    @NotNull
    public final String displayName;

    @NotNull
    private final String minVersion;

    @NotNull
    private final String maxVersion;

    ServerType(@NotNull String displayName, @NotNull String minVersion, @NotNull String maxVersion) {
        this.displayName = displayName;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    @NotNull
    public String getVersionRange(boolean enDash) {
        final String r;
        // With enDash false, WILDFLY gives "8 - 37", while RESIN, whose bounds match, gives just
        // "4.0".
        if (minVersion.equals(maxVersion)) {
            r = minVersion;
        } else {
            final String sep = enDash ? " \u2013 " : " - ";
            r = minVersion + sep + maxVersion;
        }
        return r;
    }
}
