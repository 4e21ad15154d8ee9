/*
 * Base for the typed API paths, holding a product and a protocol version. The self-referencing
 * type parameter lets the setters return the concrete subclass for chaining. Getters throw if
 * their field was never set. toString() is final and delegates to toPathString(), so subclasses
 * define their format only there.
 */
package com.alvero.websocket;

import com.alvero.annotations.Nullable;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;

public abstract class ApiPath<PathType extends ApiPath<PathType>> {

    @Nullable
    private ProxyProtocol product;
    @Nullable
    private ProtocolVersion protocolVersion;

    @NotNull
    @SuppressWarnings("unchecked")
    public PathType self() {
        // The unchecked cast holds only because every subclass declares itself as PathType, for
        // example AgentPath extends ApiPath<AgentPath>.
        return (PathType) this;
    }

    @NotNull
    abstract protected String toPathString();

    @NotNull
    public ProxyProtocol getProduct() {
        //noinspection ConstantConditions
        return Preconditions.requireNonNull(product, "Product");
    }

    @NotNull
    public PathType setProduct(@NotNull ProxyProtocol product) {
        this.product = product;
        return self();
    }

    @NotNull
    public ProtocolVersion getProtocolVersion() {
        //noinspection ConstantConditions
        return Preconditions.requireNonNull(protocolVersion, "Protocol version");
    }

    @NotNull
    public PathType setProtocolVersion(@NotNull ProtocolVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
        return self();
    }

    @Override
    public final String toString() {
        //noinspection ConstantConditions
        return toPathString();
    }
}
