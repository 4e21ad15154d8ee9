/*
 * Sends JSON requests over HTTPS to one fixed host, port and base path, and parses each reply with
 * one shared Gson instance. Builder collects the connection settings, and build() requires a host
 * and an API version. The client it returns is immutable. request() builds the URL from
 * getBasePath() and the caller's path, sends the body with the configured TLS flag and timeouts,
 * and returns parsed JSON only for status 200. The shared Gson reads and writes only fields marked
 * @Expose, and writes ProbeActivityMode values as lowercase strings through the nested adapter.
 */
package com.alvero.f.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.util2.net.SitePage;
import com.alvero.support.http.HttpStatus;
import com.alvero.support.net.Scheme;
import com.alvero.support.http.HttpRequest;
import com.alvero.api.ProbeActivityMode;
import com.alvero.api.controller.ControllerException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApiClient {
    /**
     * Created once when the class loads and shared by every client; request() uses it to serialise
     * request objects.
     */
    @NotNull
    public static final Gson gson = createGson();

    /**
     * Built by Builder with InetSocketAddress.createUnresolved, so request() reads the host name
     * with getHostString() and no lookup happens here.
     */
    @NotNull
    private final InetSocketAddress address;

    /**
     * Never null; it is an empty string when the builder got no proxy path, and getBasePath() adds
     * the slashes it needs.
     */
    @NotNull
    private final String reverseProxyPath;

    @NotNull
    private final String apiVersion;

    private final boolean trustAllSslCertificates;

    /**
     * The connect and read timeouts are in milliseconds and are passed unchanged to HttpRequest;
     * they are 0 when the builder was given none.
     */
    private final int connectTimeoutMs;

    private final int readTimeoutMs;

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    private ApiClient(@NotNull InetSocketAddress address, @NotNull String apiVersion, @NotNull String reverseProxyPath, boolean trustAllSslCertificates, int connectTimeoutMs, int readTimeoutMs) {
        if (address == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (apiVersion == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (reverseProxyPath == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        this.address = address;
        this.apiVersion = apiVersion;
        this.reverseProxyPath = reverseProxyPath;
        this.trustAllSslCertificates = trustAllSslCertificates;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @NotNull
    public InetSocketAddress getAddress() {
        var result = this.address;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    private static Gson createGson() {
        // disableHtmlEscaping keeps characters such as < and = literal in request bodies, and
        // excludeFieldsWithoutExposeAnnotation makes fields without @Expose invisible in both
        // directions.
        var result = new GsonBuilder()
                .disableHtmlEscaping()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(ProbeActivityMode.class, new ProbeActivityModeAdapter())
                .create();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public String getBasePath() {
        var builder = new StringBuilder();
        // Adding the leading slash first also keeps the builder non-empty, so the charAt(length -
        // 1) check below never sees index -1 when reverseProxyPath is "".
        if (!reverseProxyPath.startsWith("/")) {
            builder.append('/');
        }
        builder.append(reverseProxyPath);
        if (builder.charAt(builder.length() - 1) != '/') {
            builder.append('/');
        }
        // No slash follows the version. With proxy path "proxy" the result is "/proxy/yjp/api/"
        // plus the version, and with an empty proxy path it is "/yjp/api/" plus the version.
        builder.append("yjp/api/").append(apiVersion);
        var result = builder.toString();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @NotNull
    public JsonElement request(@NotNull String path, @Nullable Object requestObject) {
        if (path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // request() adds one slash between the base path and path, so a path such as "status"
        // becomes ".../yjp/api/<version>/status". A path that already starts with "/" ends up with
        // a double slash.
        var url = new SitePage()
                .setScheme(Scheme.HTTPS)
                .setHost(address.getHostString())
                .setPort(address.getPort())
                .setPath(getBasePath() + "/" + path);
        var httpRequest = new HttpRequest(url)
                .setTrustAllSslCertificates(trustAllSslCertificates)
                .setConnectTimeout(connectTimeoutMs)
                .setReadTimeout(readTimeoutMs)
                .setBody(requestObject != null ? gson.toJson(requestObject) : "{}");
        var status = httpRequest.getResponseCode();
        // The body is trimmed before parsing, and an empty 200 reply is parsed as "{}", so the
        // caller gets an empty JSON object instead of a parse of nothing.
        var response = httpRequest.getResponseBody().trim();
        if (status == HttpStatus.OK.code) {
            var json = JsonParser.parseString(response.isEmpty() ? "{}" : response);
            if (json == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return json;
        }
        // Any status other than 200, including other 2xx codes, becomes a ControllerException that
        // carries the status, the full URL and the raw body.
        throw new ControllerException("status=" + status + "; uri=" + url + "; response=" + response);
    }

    /**
     * Unset fields keep their defaults: port 0, timeouts 0, and certificate trust off.
     */
    public static final class Builder {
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

        @NotNull
        public Builder setHost(@Nullable String host) {
            myHost = host;
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setPort(int port) {
            myPort = port;
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setApiVersion(@NotNull String apiVersion) {
            if (apiVersion == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.apiVersion = apiVersion;
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setReverseProxyPath(@Nullable String reverseProxyPath) {
            myReverseProxyPath = reverseProxyPath;
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setTrustAllSslCertificates(boolean trustAllSslCertificates) {
            myTrustAllSslCertificates = trustAllSslCertificates;
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setConnectTimeoutMs(int connectTimeoutMs) {
            myConnectTimeoutMs = connectTimeoutMs;
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public Builder setReadTimeoutMs(int readTimeoutMs) {
            myReadTimeoutMs = readTimeoutMs;
            var self = this;
            if (self == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return self;
        }

        @NotNull
        public ApiClient build() {
            // Only the host and the API version are required; if either is missing, build() throws
            // NullPointerException with the message shown.
            Objects.requireNonNull(myHost, "Host is not specified");
            Objects.requireNonNull(apiVersion, "API version is not specified");

            var reverseProxyPath = myReverseProxyPath != null ? myReverseProxyPath : "";
            // A missing proxy path becomes "". createUnresolved rejects ports outside 0 to 65535
            // with IllegalArgumentException, so a bad port fails here rather than at request time.
            return new ApiClient(InetSocketAddress.createUnresolved(myHost, myPort), apiVersion, reverseProxyPath, myTrustAllSslCertificates, myConnectTimeoutMs, myReadTimeoutMs);
        }

        private Builder() {}
    }

    /**
     * Maps OFF, ON and AUTO to "off", "on" and "auto", and back. Reading is case-sensitive, so
     * "On" or any other string throws RuntimeException, and writing any other constant also
     * throws.
     */
    private static final class ProbeActivityModeAdapter extends TypeAdapter<ProbeActivityMode> {

        @Override
        public void write(@NotNull JsonWriter out, @NotNull ProbeActivityMode mode) throws IOException {
            if (out == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (mode == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            String value;
            if (mode == ProbeActivityMode.OFF) {
                value = "off";
            } else if (mode == ProbeActivityMode.ON) {
                value = "on";
            } else if (mode == ProbeActivityMode.AUTO) {
                value = "auto";
            } else {
                throw new RuntimeException("Unknown mode=" + mode);
            }
            // Writes the mapped name as a JSON string primitive, for example AUTO becomes "auto".
            Streams.write(new JsonPrimitive(value), out);
        }

        @Override
        public ProbeActivityMode read(@NotNull JsonReader in) {
            if (in == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            var value = Streams.parse(in).getAsString();
            if ("off".equals(value)) {
                return ProbeActivityMode.OFF;
            }
            if ("on".equals(value)) {
                return ProbeActivityMode.ON;
            }
            if ("auto".equals(value)) {
                return ProbeActivityMode.AUTO;
            }
            throw new RuntimeException("Unknown mode=" + value);
        }
    }
}
