/*
 * Ways of reaching a target, each with a fixed display label; getDisplayName, getTitle and
 * getLabel all return that same label.
 */
package com.alvero.connection;

import com.alvero.annotations.NotNull;

public enum DiscoveryMethod
{
    DIRECT_CONNECT("Direct connect"),
    SSH_ACCESS("SSH access"),
    AWS_TUNNEL("AWS SSM"),
    CONNECTION_BROKER("Acme Connection Broker"),
    ;

    private final @NotNull String label;

    DiscoveryMethod(@NotNull String label)
    {
        this.label = label;
    }

    public @NotNull String getDisplayName() { return getLabel(); }

    public @NotNull String getTitle() { return getLabel(); }

    public @NotNull String getLabel()
    {
        return label;
    }
}
