/*
 * Describes where an agent's WebSocket lives, as an unresolved host and port plus a path. It
 * renders that as a wss URI, an HTTPS ServerAddress or a display name, all from the same host,
 * port and path. EndpointBuilder puts together the path from an optional reverse-proxy prefix and
 * an ApiPath string. When no ApiPath is given it uses the default ProductPath, and build() refuses
 * to run without an address.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.support.Strings;
import com.alvero.support.net.Scheme;
import com.alvero.support.net.ServerAddress;
import com.alvero.support.http.UrlPathBuilder;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;

public final class AgentEndpoint {

    @NotNull
    public static EndpointBuilder newBuilder() {
        return new EndpointBuilder();
    }

    @NotNull
    private final InetSocketAddress address;
    @NotNull
    private final String path;

    public AgentEndpoint(@NotNull InetSocketAddress address, @NotNull String path) {
        this.address = address;
        this.path = path;
    }

    @NotNull
    public InetSocketAddress getAddress() {
        //noinspection ConstantConditions
        return address;
    }

    /**
     * The multi-argument URI constructor quotes characters that are illegal in a path. A
     * URISyntaxException is rethrown unchecked, so callers need not handle it.
     */
    @NotNull
    public URI toWsUri() {
        try {
            return new URI(Scheme.WSS.schemeName, null, address.getHostString(), address.getPort(), path, null, null);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e.getReason(), e);
        }
    }

    @NotNull
    public ServerAddress toHttpRequest() {
        InetSocketAddress address = getAddress();
        return new ServerAddress(Scheme.HTTPS, address.getHostString(), address.getPort(), path);
    }

    /** The endpoint as the user knows it, for messages. */
    @NotNull
    public String getDisplayName() {
        // Goes through the HTTPS form, so the name shown to users uses the same host, port and
        // path as the request.
        return toHttpRequest().getDisplayName();
    }

    @Override
    public String toString() {
        // Calls toWsUri(), so printing an endpoint with an unusable path throws rather than
        // returning text.
        return getClass().getName() + '@' + Integer.toHexString(hashCode()) + '{' +
                "address=" + address +
                "; wsUri=" + toWsUri() +
                '}';
    }

    public final static class EndpointBuilder {
        @Nullable
        private InetSocketAddress address;
        /**
         * An empty string means no prefix; reverseProxyPrefix() treats "/" the same way.
         */
        @NotNull
        private String myReverseProxyPath = "";
        /**
         * An empty string means buildPath() falls back to the default ProductPath.
         */
        @NotNull
        private String myPath = "";

        private EndpointBuilder() {
        }

        @NotNull
        public EndpointBuilder setAddress(@Nullable InetSocketAddress address) {
            this.address = address;
            return this;
        }

        @NotNull
        public EndpointBuilder setHostAndPort(@NotNull String host, int port) {
            //noinspection ConstantConditions
            return setAddress(InetSocketAddress.createUnresolved(host, port));
        }

        /** Same as {@link #setHostAndPort(String, int)}. */
        @NotNull
        public EndpointBuilder setAddress(@NotNull String host, int port) {
            return setHostAndPort(host, port);
        }

        /** Same as {@link #setHostAndPort(String, int)}. */
        @NotNull
        public EndpointBuilder address(@NotNull String host, int port) {
            return setHostAndPort(host, port);
        }

        /** Same as {@link #setReverseProxyPath(String)}. */
        @NotNull
        public EndpointBuilder path(@NotNull String reverseProxyPath) {
            return setReverseProxyPath(reverseProxyPath);
        }

        @NotNull
        public EndpointBuilder setReverseProxyPath(@NotNull String reverseProxyPath) {
            // Trimmed so that a prefix made only of spaces counts as empty.
            myReverseProxyPath = reverseProxyPath.trim();
            return this;
        }

        @NotNull
        public EndpointBuilder setPath(@NotNull ApiPath<?> path) {
            myPath = path.toString();
            return this;
        }

        /**
         * Drops the leading '/' of the API path and joins it to the prefix, which is forced to end
         * in '/', so the join never doubles the slash. With prefix "proxy" and a path
         * "/P/ws/api/v5", the prefix is built with a leading and trailing slash and then
         * "P/ws/api/v5" is appended.
         */
        @NotNull
        public String buildPath() {
            String path = myPath.isEmpty() ? ProductPath.createDefault().toString() : myPath;
            if (path.startsWith("/")) {
                path = path.substring(1);
            }

            //noinspection ConstantConditions
            return Strings.ensureEndsWith(reverseProxyPrefix(), "/") + path;
        }

        @NotNull
        private String reverseProxyPrefix() {
            // Both "" and "/" return "", so no proxy segment is added. In those cases
            // ensureEndsWith alone supplies the separator before the path.
            if (!myReverseProxyPath.isEmpty() && !myReverseProxyPath.equals("/")) {
                //noinspection ConstantConditions
                return UrlPathBuilder.create()
                        .setLeadingSlash(true)
                        .addPath(myReverseProxyPath)
                        .setTrailingSlash(true)
                        .build();
            }

            return "";
        }

        @NotNull
        public AgentEndpoint build() {
            // Only the address is checked; the path always has a value because of the defaults
            // above.
            InetSocketAddress address = Preconditions.requireNonNull(this.address, "address");
            return new AgentEndpoint(address, buildPath());
        }
    }
}
