/*
 * Builds and sends JSON requests over HTTPS to one host under a fixed API path. The Builder
 * collects host, port, API version, an optional reverse-proxy prefix, the certificate-trust flag
 * and timeouts, and build() freezes them into an immutable client. send() joins basePath() with an
 * endpoint and sends the body as JSON through the shared GSON. It returns the parsed reply, and
 * throws ControllerException for any status other than OK. GSON writes only @Expose fields, and
 * ProbeActivityMode values pass through the nested adapter as lowercase strings.
 */
package com.alvero.f.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.api.ProbeActivityMode;
import com.alvero.api.controller.ControllerException;
import com.alvero.support.http.HttpCall;
import com.alvero.support.http.HttpStatus;
import com.alvero.support.net.Scheme;
import com.alvero.support.net.ServerAddress;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class ProbeApiClient {

    @NotNull
    public static final Gson GSON = createGson();

    /**
     * Created unresolved in Builder.build(), so no name lookup happens when the client is built;
     * send() reads only its host string and port.
     */
    @NotNull
    private final InetSocketAddress address;
    @NotNull
    private final String reverseProxyPath;
    /**
     * These three values are passed unchanged to every HttpCall; if the builder never sets a
     * timeout, it stays 0.
     */
    private final boolean trustAllSslCertificates;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    @NotNull
    private final String apiVersion;

    private ProbeApiClient(@NotNull InetSocketAddress address,
                           @NotNull String apiVersion,
                           @NotNull String reverseProxyPath,
                           boolean trustAllSslCertificates,
                           int connectTimeoutMs,
                           int readTimeoutMs) {
        this.address = address;
        this.apiVersion = apiVersion;
        this.reverseProxyPath = reverseProxyPath;
        this.trustAllSslCertificates = trustAllSslCertificates;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    @NotNull
    public InetSocketAddress getAddress() {
        //noinspection ConstantConditions
        return address;
    }

    @NotNull
    private static Gson createGson() {
        //noinspection ConstantConditions
        return new GsonBuilder()
                .disableHtmlEscaping()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(ProbeActivityMode.class, new ProbeActivityModeAdapter())
                .create();
    }

    /**
     * Normalises the proxy prefix to start and end with '/' and then appends the fixed API segment
     * and version. For version "1": prefix "" gives "/yjp/api/1", and both "proxy" and "/proxy/"
     * give "/proxy/yjp/api/1".
     */
    @NotNull
    public String basePath() {
        StringBuilder b = new StringBuilder();
        if (!reverseProxyPath.startsWith("/")) {
            b.append('/');
        }
        b.append(reverseProxyPath);

        // The builder is never empty here, because an empty prefix already got a '/' above, so
        // charAt cannot go out of range.
        char lastChar = b.charAt(b.length() - 1);
        if (lastChar != '/') {
            b.append('/');
        }

        //noinspection ConstantConditions
        return b.append("yjp/api/")
                .append(apiVersion)
                .toString();
    }

    @NotNull
    public JsonElement send(@NotNull String endpoint, @Nullable Object body) {
        // Adds '/' between the base path and the endpoint, so "status" becomes ".../api/1/status".
        // An endpoint that starts with '/' would produce "//".
        ServerAddress path = new ServerAddress()
                .setScheme(Scheme.HTTPS)
                .setHost(address.getHostString())
                .setPort(address.getPort())
                .setPath(basePath() + '/' + endpoint);

        // A null body is sent as the empty object "{}", so every request carries a JSON body.
        HttpCall call = new HttpCall(path)
                .setTrustAllSslCertificates(trustAllSslCertificates)
                .setConnectTimeoutMs(connectTimeoutMs)
                .setReadTimeoutMs(readTimeoutMs)
                .setBody(body == null ? "{}" : GSON.toJson(body));

        int statusCode = call.getStatusCode();
        // Trimmed so that a reply made only of whitespace counts as empty in the parse step below.
        String responseBody = call.getBody().trim();

        // Only the exact OK code is accepted; any other status, including another 2xx code,
        // throws. The exception text holds the status, the full URI and the body.
        if (statusCode != HttpStatus.OK.code) {
            throw new ControllerException("status=" + statusCode + "; uri=" + path + "; response=" + responseBody);
        }

        // An empty reply is parsed as "{}", so callers always get a JsonElement and never a parse
        // failure on an empty body.
        return JsonParser.parseString(responseBody.isEmpty() ? "{}" : responseBody);
    }

    /**
     * Host and API version are required by build(). The port defaults to 0, a missing proxy path
     * becomes "", and certificate trust is off unless set.
     */
    public final static class Builder {
        @Nullable
        private String myHost;
        private int myPort;
        @Nullable
        private String apiVersion;
        @Nullable
        private String myReverseProxyPath;

        private boolean myTrustAllSslCertificates = false;
        private int myConnectTimeoutMs;
        private int myReadTimeoutMs;

        private Builder() {
        }

        @NotNull
        public Builder setHost(@Nullable String host) {
            this.myHost = host;
            return this;
        }

        @NotNull
        public Builder setPort(int port) {
            this.myPort = port;
            return this;
        }

        @NotNull
        public Builder setApiVersion(@NotNull String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        @NotNull
        public Builder setReverseProxyPath(@Nullable String reverseProxyPath) {
            this.myReverseProxyPath = reverseProxyPath;
            return this;
        }

        @NotNull
        public Builder setTrustAllSslCertificates(boolean trustAllSslCertificates) {
            this.myTrustAllSslCertificates = trustAllSslCertificates;
            return this;
        }

        @NotNull
        public Builder setConnectTimeoutMs(int connectTimeoutMs) {
            this.myConnectTimeoutMs = connectTimeoutMs;
            return this;
        }

        @NotNull
        public Builder setReadTimeoutMs(int readTimeoutMs) {
            this.myReadTimeoutMs = readTimeoutMs;
            return this;
        }

        @NotNull
        public ProbeApiClient build() {
            // build() fails here with these messages if the host or version was never set; setters
            // do no checks of their own.
            String host = Preconditions.requireNonNull(myHost, "Host is not specified");
            String apiVersion = Preconditions.requireNonNull(this.apiVersion, "API version is not specified");
            String reverseProxyPath = myReverseProxyPath != null ? myReverseProxyPath : "";
            //noinspection ConstantConditions
            return new ProbeApiClient(
                    InetSocketAddress.createUnresolved(host, myPort),
                    apiVersion,
                    reverseProxyPath,
                    myTrustAllSslCertificates,
                    myConnectTimeoutMs,
                    myReadTimeoutMs
            );
        }
    }

    /**
     * Maps the three ProbeActivityMode constants to and from lowercase JSON strings. Any other
     * constant when writing, and any other string when reading, throws a RuntimeException.
     * Matching is case-sensitive, so "ON" is rejected.
     */
    private static final class ProbeActivityModeAdapter extends TypeAdapter<ProbeActivityMode> {

        @Override
        public void write(@NotNull JsonWriter out, @NotNull ProbeActivityMode mode) throws IOException {
            String modeName;
            if (mode == ProbeActivityMode.OFF) {
                modeName = "off";
            } else if (mode == ProbeActivityMode.ON) {
                modeName = "on";
            } else if (mode == ProbeActivityMode.AUTO) {
                modeName = "auto";
            } else {
                throw new RuntimeException("Unknown mode=" + mode);
            }

            //noinspection ConstantConditions
            Streams.write(new JsonPrimitive(modeName), out);
        }

        @NotNull
        @Override
        public ProbeActivityMode read(@NotNull JsonReader in) {
            String name = Streams.parse(in).getAsString();
            if ("off".equals(name)) {
                return ProbeActivityMode.OFF;
            }

            if ("on".equals(name)) {
                return ProbeActivityMode.ON;
            }

            if ("auto".equals(name)) {
                return ProbeActivityMode.AUTO;
            }

            throw new RuntimeException("Unknown mode=" + name);
        }
    }
}
