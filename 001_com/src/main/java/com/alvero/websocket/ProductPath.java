/*
 * Represents the path "/<product>/ws/api/<version>", which EndpointBuilder uses by default.
 * parse() accepts exactly four chunks with a known product, the literals "ws" and "api", and a
 * known version. It returns null on any mismatch.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class ProductPath extends ApiPath<ProductPath> {

    @NotNull
    public static ProductPath createDefault() {
        return new ProductPath()
                .setProduct(ProxyProtocol.getDefault())
                .setProtocolVersion(ProtocolVersion.latest());
    }

    @Nullable
    public static ProductPath parse(@NotNull String path) {
        String[] chunks = ApiPaths.split(path);
        if (chunks.length != 4) {
            return null;
        }

        ProxyProtocol product = ProxyProtocol.fromValue(chunks[0]);
        if (product == null) {
            return null;
        }

        if (!chunks[1].equals("ws")) {
            return null;
        }

        if (!chunks[2].equals("api")) {
            return null;
        }

        ProtocolVersion version = ProtocolVersion.fromValue(chunks[3]);
        if (version == null) {
            return null;
        }

        // Both fields are overwritten, so toPathString() on the result cannot fail.
        return createDefault()
                .setProduct(product)
                .setProtocolVersion(version);
    }

    private ProductPath() {
    }

    @Override
    @NotNull
    protected String toPathString() {
        //noinspection ConstantConditions
        return "/"
                + getProduct()
                + "/ws/api/"
                + getProtocolVersion();
    }
}
