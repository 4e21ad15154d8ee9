package com.alvero.support.http;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.support.net.ServerAddress;
import lombok.Lombok;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to an address: a GET, or a POST where a body is set. It is sent once, by
 * {@link #send()} or by the first read of its result; a connection handler, where one is set, reads
 * the response stream itself, else the response text is kept.
 */
public class HttpRequest {
  /** Reads the response of the open connection; the status code is known by then. */
  @FunctionalInterface
  public interface ConnectionHandler {
    /**
     * send disconnects right after this returns, so the response must be read within the call.
     */
    void accept(@NotNull HttpURLConnection connection) throws IOException;
  }

  private final @NotNull ServerAddress address;
  /**
   * Headers are sent in insertion order. Setting a name again replaces its value.
   */
  private final @NotNull Map<String, String> headers = new LinkedHashMap<>();
  private @Nullable2 String body;
  private @Nullable2 String userAgent;
  /**
   * 0, the default, means no timeout for HttpURLConnection.
   */
  private int connectTimeout;
  private int readTimeout;
  private boolean trustAllSslCertificates;
  private @Nullable2 ConnectionHandler handler;
  /**
   * Built once by prepare and reused by every later send.
   */
  private @Nullable2 URL url;

  /**
   * Once true, the getters stop sending again.
   */
  private boolean sent;
  private int statusCode;
  private @NotNull String content = "";
  private @NotNull String contentType = "";

  public HttpRequest(@NotNull ServerAddress address) {
    this.address = address;
  }

  public @NotNull ServerAddress getAddress() {
    return address;
  }

  /**
   * Returns the address as given, not the URL that prepare builds.
   */
  public @NotNull ServerAddress getUrl() {
    return address;
  }

  public @NotNull HttpRequest setUserAgent(@Nullable2 String userAgent) {
    this.userAgent = userAgent;
    return this;
  }

  public @NotNull HttpRequest setHeader(@NotNull String name, @NotNull String value) {
    headers.put(name, value);
    return this;
  }

  /**
   * Same as setHeader: a second value for a name replaces the first instead of adding to it.
   */
  public @NotNull HttpRequest addHeader(@NotNull String name, @NotNull String value) {
    return setHeader(name, value);
  }

  /** Both the connect and the read timeout, in milliseconds. */
  public @NotNull HttpRequest setTimeout(int timeoutMs) {
    connectTimeout = timeoutMs;
    readTimeout = timeoutMs;
    return this;
  }

  public @NotNull HttpRequest setConnectTimeout(int timeoutMs) {
    connectTimeout = timeoutMs;
    return this;
  }

  public @NotNull HttpRequest setReadTimeout(int timeoutMs) {
    readTimeout = timeoutMs;
    return this;
  }

  public @NotNull HttpRequest setTrustAllSslCertificates(boolean trustAll) {
    trustAllSslCertificates = trustAll;
    return this;
  }

  /** The profiler's network setting (trust all SSL certificates) for this request. */
  public @NotNull HttpRequest setNetworkSettings(boolean trustAll) {
    return setTrustAllSslCertificates(trustAll);
  }

  public @NotNull HttpRequest setTrustAllCertificates(boolean trustAll) {
    return setTrustAllSslCertificates(trustAll);
  }

  /** A body makes the request a POST; null makes it a GET again. */
  public @NotNull HttpRequest setBody(@Nullable2 String body) {
    this.body = body;
    return this;
  }

  public void setConnectionHandler(@Nullable2 ConnectionHandler handler) {
    this.handler = handler;
  }

  public void withConnection(@Nullable2 ConnectionHandler handler) {
    setConnectionHandler(handler);
  }

  public @NotNull String getRequestType() {
    return body == null ? "GET" : "POST";
  }

  /** Builds the URL of the address; a malformed one fails here, before anything is sent. */
  public void prepare() throws IOException {
    if (url == null) {
      try {
        // Going through URI rejects malformed text. toURL throws IllegalArgumentException for a
        // URI that is not absolute.
        url = new URI(address.toString()).toURL();
      }
      catch (URISyntaxException | IllegalArgumentException e) {
        throw new IOException("Bad URL: " + address, e);
      }
    }
  }

  /** Sends the request and returns the status code. */
  public int send() throws IOException {
    prepare();
    // Each send opens a new connection, so calling send twice sends the request twice.
    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    try {
      if (trustAllSslCertificates && connection instanceof HttpsURLConnection https) {
        https.setSSLSocketFactory(trustAllContext().getSocketFactory());
        https.setHostnameVerifier((host, session) -> true);
      }
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      if (userAgent != null) {
        connection.setRequestProperty("User-Agent", userAgent);
      }
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      // The method follows the body: any body, even "", makes a POST.
      connection.setRequestMethod(getRequestType());
      if (body != null) {
        connection.setDoOutput(true);
        // Set after the caller's headers, so it replaces any Content-Type given through setHeader.
        connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.mimeType + "; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body.getBytes(Strings.CHARSET));
        }
      }
      statusCode = connection.getResponseCode();
      contentType = Strings.nullToEmpty(connection.getContentType());
      // Marked before the response is read. If the handler or the read fails, the status code is
      // kept, and the getters do not retry.
      sent = true;
      if (handler != null) {
        handler.accept(connection);
      }
      else {
        // Codes from 400 up come on the error stream, where getInputStream would throw. The error
        // stream can be null, and readText turns that into "".
        content = readText(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream());
      }
      return statusCode;
    }
    finally {
      connection.disconnect();
    }
  }

  /** Sends the request as a POST, with an empty body where none is set. */
  public int post() throws IOException {
    if (body == null) {
      // The empty body is kept, so later sends are POSTs too.
      body = "";
    }
    return send();
  }

  /** {@link #send()}, with an I/O failure thrown as it is but not declared. */
  public int execute() {
    try {
      return send();
    }
    catch (IOException e) {
      // The IOException leaves undeclared, so a caller can only catch it as Exception or
      // Throwable.
      throw Lombok.sneakyThrow(e);
    }
  }

  /** The status code, sending the request first where it has not been sent. */
  public int getStatusCode() {
    // A send that fails before the status code is read leaves sent false, so the next getter sends
    // again.
    return sent ? statusCode : execute();
  }

  public int getResponseCode() {
    return getStatusCode();
  }

  /** The response text, sending the request first where it has not been sent; "" where a handler read it. */
  public @NotNull String getBody() {
    // Called only so that the request is sent first.
    getStatusCode();
    return content;
  }

  public @NotNull String getResponseBody() {
    return getBody();
  }

  /** The response text received so far, "" before the request is sent. */
  public @NotNull String getContent() {
    return content;
  }

  public @NotNull String getContentType() {
    return contentType;
  }

  /**
   * Decodes with Strings.CHARSET and always closes the stream.
   */
  private static @NotNull String readText(@Nullable2 InputStream in) throws IOException {
    if (in == null) {
      return "";
    }
    try (in) {
      return new String(in.readAllBytes(), Strings.CHARSET);
    }
  }

  private static @NotNull SSLContext trustAllContext() throws IOException {
    TrustManager trustAll = new X509TrustManager() {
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
    };
    try {
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[]{trustAll}, null);
      return context;
    }
    catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }
}
