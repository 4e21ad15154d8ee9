/*
 * Builds and parses a per-agent WebSocket path, "/agents/<id>/<product>/ws/api/<version>". It adds
 * an agent id to the product and version held by the base class. create() sets the default product
 * and version but no id. parse() returns null for any path that does not have the expected six
 * parts in the expected layout.
 */
package com.alvero.f.websocket;

import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentsPath extends AbstractPath<AgentsPath> {
    /**
     * Stays null until setAgentId is called; the getter passes it through StringUtils.emptyIfNull
     * before buildPath uses it.
     */
    @Nullable
    private String agentId;

    @NotNull
    public static AgentsPath create() {
        var result = new AgentsPath()
                .setProduct(AgentType.getDefault())
                .setProtocolVersion(ProtocolVersion.defaultVersion());
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public String getAgentId() {
        var result = StringUtils.emptyIfNull(agentId);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public AgentsPath setAgentId(@NotNull String id) {
        if (id == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        agentId = id;
        var self = this;
        if (self == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return self;
    }

    /**
     * Requires exactly six parts: "agents", an id, a product code, "ws", "api", and a version. The
     * id part is taken as it stands with no check, while the product code and the version must
     * each match a known value.
     */
    @Nullable
    public static AgentsPath parse(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        var parts = NettyUtils.splitPath(path);
        if (parts.length != 6) {
            return null;
        }
        if (!parts[0].equals("agents")) {
            return null;
        }
        var id = parts[1];
        var product = AgentType.fromCode(parts[2]);
        if (product == null) {
            return null;
        }
        if (!parts[3].equals("ws") || !parts[4].equals("api")) {
            return null;
        }
        var version = ProtocolVersion.fromValue(parts[5]);
        if (version == null) {
            return null;
        }
        // create() sets the default product and version, and this chain replaces them with the
        // parsed values along with the id.
        return create()
                .setAgentId(id)
                .setProduct(product)
                .setProtocolVersion(version);
    }

    private AgentsPath() {}

    @Override
    @NotNull
    protected String buildPath() {
        // The id sits between "/agents/" and the product, so an id that contains "/" would add
        // parts, and parse() would then reject the path by its part count.
        var result = "/agents/" + getAgentId() + "/" + getProduct() + "/ws/api/" + getProtocolVersion();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
