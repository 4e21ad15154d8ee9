/*
 * Base for fluent path objects that hold a product and a protocol version. Each subclass supplies
 * buildPath(), and the final toString() returns it, so an instance's string form is the URL path
 * itself. The setters return the concrete subclass through self() so calls can be chained, and the
 * getters throw if their field was never set.
 */
package com.alvero.f.websocket;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The recursive bound lets the setters return the subclass type. The unchecked cast in self()
 * holds only when a subclass names itself as PathType, as in AgentPath extends
 * AbstractPath<AgentPath>.
 */
public abstract class AbstractPath<PathType extends AbstractPath<PathType>> {
    @Nullable
    private AgentType product;

    @Nullable
    private ProtocolVersion protocolVersion;

    @NotNull
    public PathType self() {
        var self = (PathType) this;
        if (self == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return self;
    }

    /**
     * Throws NullPointerException with the message "Product" if setProduct was never called; each
     * subclass's create() sets both fields to avoid this.
     */
    @NotNull
    public AgentType getProduct() {
        var result = Objects.requireNonNull(product, "Product");
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public PathType setProduct(@NotNull AgentType product) {
        if (product == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.product = product;
        var self = self();
        if (self == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return self;
    }

    @NotNull
    public ProtocolVersion getProtocolVersion() {
        var result = Objects.requireNonNull(protocolVersion, "Protocol version");
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public PathType setProtocolVersion(@NotNull ProtocolVersion protocolVersion) {
        if (protocolVersion == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.protocolVersion = protocolVersion;
        var self = self();
        if (self == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return self;
    }

    @NotNull
    protected abstract String buildPath();

    /**
     * Final, so a path's string is always exactly buildPath(); AgentEndpoint.Builder.setPath takes
     * its path through toString().
     */
    @Override
    public final String toString() {
        return buildPath();
    }
}
