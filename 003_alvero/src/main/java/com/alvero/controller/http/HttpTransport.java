package com.alvero.controller.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.api.controller.ControllerException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

/**
 * Calls the agent's JSON API over HTTPS: each request is a POST of a JSON body to
 * {@code https://host:port/[reverseProxyPath/]yjp/api/VERSION/METHOD}, answered with a JSON body.
 */
public final class HttpTransport {
  /** Reads and writes request and result objects; only fields marked {@code @Expose} take part. */
  public static final @NotNull Gson GSON = new GsonBuilder()
      .disableHtmlEscaping()
      .excludeFieldsWithoutExposeAnnotation()
      .create();

  private final @NotNull InetSocketAddress myAddress;
  private final @NotNull String myBasePath;
  private final boolean myTrustAllSslCertificates;
  private final int myConnectTimeoutMs;
  private final int myReadTimeoutMs;

  private HttpTransport(@NotNull Builder b) {
    // Host and API version are required; port and timeouts default to 0, and a timeout of 0 means
    // waiting without limit.
    if (b.myHost == null) {
      throw new IllegalArgumentException("Host is not specified");
    }
    if (b.myApiVersion == null) {
      throw new IllegalArgumentException("API version is not specified");
    }
    // Unresolved: no name lookup happens here; the connection resolves the host on each request.
    myAddress = InetSocketAddress.createUnresolved(b.myHost, b.myPort);
    myBasePath = basePath(b.myReverseProxyPath != null ? b.myReverseProxyPath : "", b.myApiVersion);
    myTrustAllSslCertificates = b.myTrustAllSslCertificates;
    myConnectTimeoutMs = b.myConnectTimeoutMs;
    myReadTimeoutMs = b.myReadTimeoutMs;
  }

  public static @NotNull Builder newBuilder() {
    return new Builder();
  }

  public @NotNull InetSocketAddress getAddress() {
    return myAddress;
  }

  /**
   * "proxy" gives "/proxy/yjp/api/v2", "" gives "/yjp/api/v2".
   */
  private static @NotNull String basePath(@NotNull String reverseProxyPath, @NotNull String apiVersion) {
    final StringBuilder b = new StringBuilder();
    // E.g. "proxy" becomes "/proxy/" and "/proxy/" stays as is; "" becomes "/".
    if (!reverseProxyPath.startsWith("/")) {
      b.append('/');
    }
    b.append(reverseProxyPath);
    // The builder is never empty here, as it begins with the added '/' or a path that starts with
    // '/'.
    if (b.charAt(b.length() - 1) != '/') {
      b.append('/');
    }
    return b.append("yjp/api/").append(apiVersion).toString();
  }

  /**
   * Sends {@code param} (null is sent as "{}") to the API method and returns the parsed answer; an
   * empty answer reads as "{}".
   *
   * @throws ControllerException if the agent answers with a status other than 200
   */
  public @NotNull JsonElement doRequest(@NotNull String method, @Nullable Object param) throws IOException {
    final URL url;
    try {
      // This URI constructor quotes characters that are illegal in a path, so the method name
      // needs no escaping by the caller.
      url = new URI("https", null, myAddress.getHostString(), myAddress.getPort(), myBasePath + '/' + method, null, null).toURL();
    }
    catch (URISyntaxException e) {
      throw new IOException(e);
    }
    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    try {
      // Only when asked for, and only on this connection: certificate and host name checks are
      // replaced by ones that accept everything.
      if (myTrustAllSslCertificates && connection instanceof HttpsURLConnection https) {
        https.setSSLSocketFactory(TrustAll.CONTEXT.getSocketFactory());
        https.setHostnameVerifier((host, session) -> true);
      }
      connection.setConnectTimeout(myConnectTimeoutMs);
      connection.setReadTimeout(myReadTimeoutMs);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      // The body must be written before getResponseCode(), which sends the request and reads the
      // status.
      final byte[] body = (param == null ? "{}" : GSON.toJson(param)).getBytes(StandardCharsets.UTF_8);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body);
      }
      final int status = connection.getResponseCode();
      // For 4xx and 5xx the body is in the error stream, and getInputStream() would throw;
      // getErrorStream() may give null.
      final InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      final String response = in == null ? "" : readAll(in).trim();
      // Any status other than 200 fails, including other 2xx and 3xx codes, with the answer's text
      // in the message.
      if (status != HttpURLConnection.HTTP_OK) {
        throw new ControllerException("status=" + status + "; uri=" + url + "; response=" + response);
      }
      // A body that is not JSON throws the unchecked JsonSyntaxException, not IOException.
      return JsonParser.parseString(response.isEmpty() ? "{}" : response);
    }
    finally {
      // Runs on every path, including the ControllerException above.
      connection.disconnect();
    }
  }

  private static @NotNull String readAll(@NotNull InputStream in) throws IOException {
    // The stream is closed once read, whether or not reading fails.
    try (in) {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toString(StandardCharsets.UTF_8);
    }
  }

  /** An SSL context that accepts any server certificate, for agents with self-signed certificates. */
  private static final class TrustAll implements X509TrustManager {
    /**
     * Built once, when TrustAll is first used; a failure there surfaces as an initializer error.
     */
    static final SSLContext CONTEXT = createContext();

    private static @NotNull SSLContext createContext() {
      try {
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new TrustAll()}, null);
        return context;
      }
      catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }

  public static final class Builder {
    private @Nullable String myHost;
    private int myPort;
    private @Nullable String myApiVersion;
    private @Nullable String myReverseProxyPath;
    private boolean myTrustAllSslCertificates;
    private int myConnectTimeoutMs;
    private int myReadTimeoutMs;

    private Builder() {
    }

    public @NotNull Builder host(@Nullable String host) {
      myHost = host;
      return this;
    }

    public @NotNull Builder port(int port) {
      myPort = port;
      return this;
    }

    public @NotNull Builder apiVersion(@NotNull String apiVersion) {
      myApiVersion = apiVersion;
      return this;
    }

    public @NotNull Builder reverseProxyPath(@Nullable String path) {
      myReverseProxyPath = path;
      return this;
    }

    public @NotNull Builder trustAllSslCertificates(boolean trust) {
      myTrustAllSslCertificates = trust;
      return this;
    }

    public @NotNull Builder connectTimeout(int ms) {
      myConnectTimeoutMs = ms;
      return this;
    }

    public @NotNull Builder readTimeout(int ms) {
      myReadTimeoutMs = ms;
      return this;
    }

    public @NotNull HttpTransport build() {
      return new HttpTransport(this);
    }
  }
}
