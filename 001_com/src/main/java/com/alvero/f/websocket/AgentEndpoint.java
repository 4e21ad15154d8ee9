/*
 * Describes a WebSocket endpoint as an address plus a resolved path, and renders it either as a
 * wss URI or as an HTTPS SitePage on the same host, port and path. Builder joins an optional
 * reverse-proxy prefix to a relative path taken from an AbstractPath. When no path is set it uses
 * the default ProductPath. build() requires an address and fixes the path once. After that the
 * endpoint is immutable.
 */
package com.alvero.f.websocket;

import com.alvero.support.StringUtils;
import com.alvero.support.url.PathBuilder;
import com.alvero.util2.net.SitePage;
import com.alvero.support.net.Scheme;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentEndpoint {
    @NotNull
    private final InetSocketAddress address;

    /**
     * Holds the path produced by Builder.resolvePath(). Both getWsUri() and getHttpEndpoint() use
     * it unchanged.
     */
    @NotNull
    private final String path;

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    public AgentEndpoint(@NotNull InetSocketAddress address, @NotNull String path) {
        if (address == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (path == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.address = address;
        this.path = path;
    }

    @NotNull
    public InetSocketAddress getAddress() {
        var result = address;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * The seven-argument URI constructor rejects a non-empty path that does not start with "/"
     * when a host is given. That checked URISyntaxException is rethrown unchecked, with its reason
     * as the message.
     */
    @NotNull
    public URI getWsUri() {
        try {
            var scheme = Scheme.WSS.value;
            var host = address.getHostString();
            var port = address.getPort();
            return new URI(scheme, null, host, port, path, null, null);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e.getReason(), e);
        }
    }

    /**
     * Same result as getHttpEndpoint(): an HTTPS page built from the host string, the port and the
     * path.
     */
    public SitePage getAgentAddress() { return getHttpEndpoint(); }

    @NotNull
    public SitePage getHttpEndpoint() {
        var endpointAddress = getAddress();
        return new SitePage(Scheme.HTTPS, endpointAddress.getHostString(), endpointAddress.getPort(), path);
    }

    /**
     * Calls getWsUri(), so printing an endpoint whose path the URI constructor rejects throws
     * instead of returning text.
     */
    @Override
    public String toString() {
        return getClass().getName() + "@" + Integer.toHexString(hashCode()) +
                "{address=" + address +
                "; wsUri=" + getWsUri() +
                '}';
    }

    public static final class Builder {
        @Nullable
        private InetSocketAddress address;

        /**
         * Both fields start as "" rather than null, so getProxyPrefix() and resolvePath() can call
         * isEmpty() without a null check.
         */
        @NotNull
        private String myReverseProxyPath = "";

        @NotNull
        private String myPath = "";

        @NotNull
        public Builder setAddress(@Nullable InetSocketAddress address) {
            this.address = address;
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setHostAndPort(@NotNull String host, int port) {
            if (host == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // createUnresolved does no name lookup and throws IllegalArgumentException for a port
            // outside 0 to 65535.
            var self = setAddress(InetSocketAddress.createUnresolved(host, port));
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setReverseProxyPath(@NotNull String reverseProxyPath) {
            if (reverseProxyPath == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Trimming lets a value such as " / " count as the root in getProxyPrefix().
            myReverseProxyPath = reverseProxyPath.trim();
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setPath(@NotNull AbstractPath<?> path) {
            if (path == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Stores the path's string now. Later changes to the path object do not reach the
            // builder, and a path whose product or version is unset throws here.
            myPath = path.toString();

            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public String resolvePath() {
            // An unset path falls back to the default ProductPath, which has the default product
            // and protocol version.
            var relativePath = !myPath.isEmpty() ? myPath : ProductPath.create().toString();

            // Only one leading slash is removed, so joining with a prefix that ends in "/" gives a
            // single separator; a path starting with "//" would still keep one extra slash.
            if (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1);
            }

            var prefix = getProxyPrefix();
            // With proxy path "proxy", PathBuilder is asked for a leading and a trailing slash,
            // and a relative path "x/ws/api/v5" then gives "/proxy/x/ws/api/v5".
            var result = StringUtils.ensureSuffix(prefix, "/") + relativePath;
            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return result;
        }

        @NotNull
        private String getProxyPrefix() {
            // An empty proxy path, or one that is only "/", means there is no prefix.
            if (myReverseProxyPath.isEmpty() || myReverseProxyPath.equals("/")) {
                return "";
            }
            var prefix = PathBuilder.create()
                    .setLeadingSlash(true)
                    .append(myReverseProxyPath)
                    .setTrailingSlash(true)
                    .build();
            if (prefix == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return prefix;
        }

        @NotNull
        public AgentEndpoint build() {
            // Throws NullPointerException with the message "address" unless setAddress or
            // setHostAndPort gave a non-null address.
            InetSocketAddress address = Objects.requireNonNull(this.address, "address");
            return new AgentEndpoint(address, resolvePath());
        }

        private Builder() {}
    }
}
