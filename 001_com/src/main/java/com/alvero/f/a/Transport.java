package com.alvero.f.a;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.controller.http.HttpTransport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

/**
 * The JSON/HTTP transport of the v3 controller API. Requests go through {@link HttpTransport};
 * a failed call throws an unchecked exception.
 */
public final class Transport {
  /**
   * HttpTransport's Gson instance is shared here, so JSON built or read through this field uses
   * the same settings as the requests.
   */
  public static final @NotNull Gson gson = HttpTransport.GSON;

  private final @NotNull HttpTransport myTransport;

  /**
   * Private: instances come only from Builder.build().
   */
  private Transport(@NotNull HttpTransport transport) {
    myTransport = transport;
  }

  public static @NotNull Builder newBuilder() {
    return new Builder();
  }

  public @NotNull InetSocketAddress getAddress() {
    return myTransport.getAddress();
  }

  /** Calls the API method with the parameter object (null for none) and returns its JSON result. */
  public @NotNull JsonElement call(@NotNull String method, @Nullable Object param) {
    try {
      return myTransport.doRequest(method, param);
    } catch (IOException e) {
      // An IOException is rethrown unchecked; getCause() on the thrown exception returns the
      // original.
      throw new UncheckedIOException(e);
    }
  }

  public static final class Builder {
    /**
     * Each Builder owns its own HttpTransport builder. Every setter forwards to it and returns
     * this, so calls can be chained.
     */
    private final @NotNull HttpTransport.Builder myBuilder = HttpTransport.newBuilder();

    private Builder() {
    }

    public @NotNull Builder host(@Nullable String host) {
      myBuilder.host(host);
      return this;
    }

    public @NotNull Builder port(int port) {
      myBuilder.port(port);
      return this;
    }

    public @NotNull Builder apiVersion(@NotNull String apiVersion) {
      myBuilder.apiVersion(apiVersion);
      return this;
    }

    public @NotNull Builder reverseProxyPath(@Nullable String path) {
      myBuilder.reverseProxyPath(path);
      return this;
    }

    public @NotNull Builder trustAllSslCertificates(boolean trust) {
      myBuilder.trustAllSslCertificates(trust);
      return this;
    }

    public @NotNull Builder connectTimeout(int ms) {
      myBuilder.connectTimeout(ms);
      return this;
    }

    public @NotNull Builder readTimeout(int ms) {
      myBuilder.readTimeout(ms);
      return this;
    }

    public @NotNull Transport build() {
      // The transport is built from whatever settings were given before this call.
      return new Transport(myBuilder.build());
    }
  }
}
