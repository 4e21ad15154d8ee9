/*
 * Represents the path "/agents/<agentId>/<product>/ws/api/<version>", which adds an agent id to
 * the product and version kept by ApiPath. parse() needs exactly six chunks, takes the second
 * chunk as the id without checking it, and returns null on any other mismatch. Because
 * getAgentId() requires a non-empty id, calling toString() on createDefault() before setAgentId()
 * throws.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;

public final class AgentsPath extends ApiPath<AgentsPath> {

    @NotNull
    public static AgentsPath createDefault() {
        //noinspection ConstantConditions
        return new AgentsPath()
                .setProduct(ProxyProtocol.getDefault())
                .setProtocolVersion(ProtocolVersion.latest());
    }

    /**
     * Stays null until it is set. createDefault() leaves it unset, unlike the product and version.
     */
    @Nullable
    private String agentId;

    @NotNull
    public String getAgentId() {
        //noinspection ConstantConditions
        return Preconditions.requireNonEmpty(agentId);
    }

    @NotNull
    public AgentsPath setAgentId(@NotNull String agentId) {
        this.agentId = agentId;
        return this;
    }

    @Nullable
    public static AgentsPath parse(@NotNull String path) {
        String[] chunks = ApiPaths.split(path);
        if (chunks.length != 6) {
            return null;
        }

        if (!chunks[0].equals("agents")) {
            return null;
        }

        // Any text is taken as the id here. Only the later getAgentId() call rejects an empty one.
        String agentId = chunks[1];

        ProxyProtocol product = ProxyProtocol.fromValue(chunks[2]);
        if (product == null) {
            return null;
        }

        if (!chunks[3].equals("ws")) {
            return null;
        }

        if (!chunks[4].equals("api")) {
            return null;
        }

        ProtocolVersion version = ProtocolVersion.fromValue(chunks[5]);
        if (version == null) {
            return null;
        }

        // All three fields are set on this path, so rendering it back with toPathString() cannot
        // fail.
        return createDefault()
                .setAgentId(agentId)
                .setProduct(product)
                .setProtocolVersion(version);
    }

    private AgentsPath() {
    }

    @Override
    @NotNull
    protected String toPathString() {
        //noinspection ConstantConditions
        return "/agents/"
                + getAgentId()
                + "/"
                + getProduct()
                + "/ws/api/"
                + getProtocolVersion();
    }
}
