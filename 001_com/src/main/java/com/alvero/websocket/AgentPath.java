/*
 * Represents the path "/agent/<product>/ws/api/<version>". parse() accepts a string only if it
 * splits into exactly five chunks matching that pattern, with a known ProxyProtocol and
 * ProtocolVersion. Any mismatch returns null instead of throwing. A parsed path renders back to
 * the same form through toPathString().
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class AgentPath extends ApiPath<AgentPath> {

    @NotNull
    public static AgentPath createDefault() {
        return new AgentPath()
                .setProduct(ProxyProtocol.getDefault())
                .setProtocolVersion(ProtocolVersion.latest());
    }

    @Nullable
    public static AgentPath parse(@NotNull String path) {
        String[] chunks = ApiPaths.split(path);
        if (chunks.length != 5) {
            return null;
        }

        if (!chunks[0].equals("agent")) {
            return null;
        }

        ProxyProtocol product = ProxyProtocol.fromValue(chunks[1]);
        if (product == null) {
            return null;
        }

        if (!chunks[2].equals("ws")) {
            return null;
        }

        if (!chunks[3].equals("api")) {
            return null;
        }

        ProtocolVersion version = ProtocolVersion.fromValue(chunks[4]);
        if (version == null) {
            return null;
        }

        // Starts from the defaults and overwrites both fields, so the product and version are
        // always set and the getters cannot fail.
        return createDefault()
                .setProduct(product)
                .setProtocolVersion(version);
    }

    private AgentPath() {
    }

    @Override
    @NotNull
    protected String toPathString() {
        //noinspection ConstantConditions
        return "/agent/"
                + getProduct()
                + "/ws/api/"
                + getProtocolVersion();
    }
}
