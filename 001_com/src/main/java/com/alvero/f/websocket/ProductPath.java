/*
 * Builds and parses the product WebSocket path "/<product>/ws/api/<version>".
 * AgentEndpoint.Builder uses it when no other path has been set. parse() needs exactly four parts:
 * a known product code, "ws", "api", and a known version string. It returns null on any mismatch.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProductPath extends AbstractPath<ProductPath> {
    @NotNull
    public static ProductPath create() {
        var result = new ProductPath()
                .setProduct(AgentType.getDefault())
                .setProtocolVersion(ProtocolVersion.defaultVersion());
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Nullable
    public static ProductPath parse(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        var parts = NettyUtils.splitPath(path);
        if (parts.length != 4) {
            return null;
        }
        var product = AgentType.fromCode(parts[0]);
        if (product == null) {
            return null;
        }
        if (!parts[1].equals("ws") || !parts[2].equals("api")) {
            return null;
        }
        var version = ProtocolVersion.fromValue(parts[3]);
        if (version == null) {
            return null;
        }
        // create() sets the default product and version, and the parsed values replace both.
        return create()
                .setProduct(product)
                .setProtocolVersion(version);
    }

    private ProductPath() {}

    @Override
    @NotNull
    protected String buildPath() {
        var result = "/" + getProduct() + "/ws/api/" + getProtocolVersion();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
