/*
 * Builds and parses the agent WebSocket path "/agent/<product>/ws/api/<version>". create() fills
 * in the default product and the default protocol version. parse() splits the path with
 * NettyUtils.splitPath and returns null on any mismatch instead of throwing. The product and the
 * version are checked through AgentType.fromCode and ProtocolVersion.fromValue.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentPath extends AbstractPath<AgentPath> {
    @NotNull
    public static AgentPath create() {
        var result = new AgentPath()
                .setProduct(AgentType.getDefault())
                .setProtocolVersion(ProtocolVersion.defaultVersion());
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Requires exactly five parts: "agent", a product code, "ws", "api", and a version string. For
     * example, the parts "agent", a known code, "ws", "api" and "v4" give a path with version V4,
     * while "V4" or a sixth part gives null.
     */
    @Nullable
    public static AgentPath parse(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        var parts = NettyUtils.splitPath(path);
        if (parts.length != 5) {
            return null;
        }
        if (!parts[0].equals("agent")) {
            return null;
        }
        var product = AgentType.fromCode(parts[1]);
        if (product == null) {
            return null;
        }
        if (!parts[2].equals("ws") || !parts[3].equals("api")) {
            return null;
        }
        var version = ProtocolVersion.fromValue(parts[4]);
        if (version == null) {
            return null;
        }
        // create() sets the defaults first, and both are then overwritten with the parsed values.
        return create()
                .setProduct(product)
                .setProtocolVersion(version);
    }

    private AgentPath() {}

    @Override
    @NotNull
    protected String buildPath() {
        // Uses the toString() of the product and of the version, so ProtocolVersion contributes
        // its wire string, such as "v5".
        var result = "/agent/" + getProduct() + "/ws/api/" + getProtocolVersion();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
