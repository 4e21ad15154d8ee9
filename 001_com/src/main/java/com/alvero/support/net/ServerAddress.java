package com.alvero.support.net;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL that is built step by step: scheme, host, port, path and query parameters. The setters
 * return the address itself, so a request is built in one expression.
 */
public class ServerAddress {
  /**
   * A new address is https with an empty host, no port, no path and no query.
   */
  private @NotNull Scheme scheme = Scheme.HTTPS;
  private @NotNull String host = "";
  /** -1 for the default port of the scheme. */
  private int port = -1;
  private @NotNull String path = "";
  /**
   * Keeps parameters in insertion order, so toString writes them in the order they were added. A
   * repeated name keeps its first position and takes the last value.
   */
  private final @NotNull Map<String, String> queryParams = new LinkedHashMap<>();

  public ServerAddress() {
  }

  public ServerAddress(@NotNull Scheme scheme, @NotNull String host) {
    this.scheme = scheme;
    this.host = host;
  }

  public ServerAddress(@NotNull Scheme scheme, @NotNull String host, int port, @NotNull String path) {
    this.scheme = scheme;
    this.host = host;
    this.port = port;
    this.path = path;
  }

  /** A copy of the address, to be built on without changing the original. */
  public ServerAddress(@NotNull ServerAddress other) {
    this.scheme = other.scheme;
    this.host = other.host;
    this.port = other.port;
    this.path = other.path;
    this.queryParams.putAll(other.queryParams);
  }

  /** The address that the text names, or null where it is no http(s) or ws(s) URL. */
  public static @Nullable ServerAddress parse(@Nullable String text) {
    if (text == null) return null;
    try {
      // Surrounding whitespace is trimmed before parsing.
      URI uri = new URI(text.trim());
      // Any scheme other than http, https, ws or wss, or a relative URL, gives null.
      Scheme scheme = uri.getScheme() == null ? null : Scheme.fromName(uri.getScheme());
      if (scheme == null) return null;
      // A missing host becomes "". URI.getPort gives -1 where the URL names no port, which matches
      // this class's default-port marker.
      ServerAddress result = new ServerAddress(scheme, uri.getHost() == null ? "" : uri.getHost(), uri.getPort(),
                                               uri.getRawPath() == null ? "" : uri.getRawPath());
      String query = uri.getRawQuery();
      if (query != null && !query.isEmpty()) {
        // Pairs are stored raw, without decoding, so they stay encoded as in the URL. A pair
        // without '=' gets the value "".
        for (String pair : query.split("&")) {
          int eq = pair.indexOf('=');
          result.queryParams.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
      }
      return result;
    }
    catch (URISyntaxException e) {
      return null;
    }
  }

  public static @Nullable ServerAddress fromUrl(@Nullable String text) {
    return parse(text);
  }

  public @NotNull Scheme getScheme() { return scheme; }
  public @NotNull String getHost() { return host; }
  /** The port, or -1 where the scheme's default is used. */
  public int getPort() { return port; }
  public @NotNull String getPath() { return path; }
  /** The query parameters, encoded as they stand in the URL. */
  public @NotNull Map<String, String> getQueryParams() { return queryParams; }
  public @NotNull Map<String, String> getQueryParameters() { return queryParams; }

  public @NotNull ServerAddress setScheme(@NotNull Scheme scheme) { this.scheme = scheme; return this; }
  public @NotNull ServerAddress setHost(@NotNull String host) { this.host = host; return this; }
  public @NotNull ServerAddress setPort(int port) { this.port = port; return this; }
  public @NotNull ServerAddress setPath(@NotNull String path) { this.path = path; return this; }

  /** Replaces the path. */
  public @NotNull ServerAddress withPath(@NotNull String path) { return setPath(path); }
  public @NotNull ServerAddress withSuffix(@NotNull String path) { return setPath(path); }

  /** Adds a query parameter; the value is URL-encoded. */
  public @NotNull ServerAddress addParam(@NotNull String name, @Nullable Object value) {
    // Name and value are both encoded, for example "a b" becomes "a+b". A null value is written as
    // the text "null".
    queryParams.put(encode(name), encode(String.valueOf(value)));
    return this;
  }

  public @NotNull ServerAddress addLongParam(@NotNull String name, long value) { return addParam(name, value); }
  public @NotNull ServerAddress withParameter(@NotNull String name, @Nullable Object value) { return addParam(name, value); }

  private static @NotNull String encode(@NotNull String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** The URL without its query, as it is shown to the user. */
  public @NotNull String getDisplayName() {
    StringBuilder b = new StringBuilder();
    b.append(scheme.value).append("://").append(host);
    if (port >= 0 && port != scheme.defaultPort) b.append(':').append(port);
    if (!path.isEmpty() && !path.startsWith("/")) b.append('/');
    b.append(path);
    return b.toString();
  }

  /** This address as a URI (query included). */
  public @NotNull URI getUri() {
    // URI.create throws IllegalArgumentException where the built text is not a valid URI.
    return URI.create(toString());
  }

  public boolean startsWith(@NotNull String prefix) {
    return toString().startsWith(prefix);
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder(getDisplayName());
    char separator = '?';
    for (Map.Entry<String, String> e : queryParams.entrySet()) {
      // The first parameter gets '?' and every later one gets '&', for example "?a=1&b=2".
      b.append(separator).append(e.getKey()).append('=').append(e.getValue());
      separator = '&';
    }
    return b.toString();
  }

  @Override
  public boolean equals(Object o) {
    // Equality follows the built text, so addresses that differ only by an explicit default port
    // are equal.
    return o instanceof ServerAddress && toString().equals(o.toString());
  }

  @Override
  public int hashCode() {
    // Uses the same text as equals, so equal addresses always have equal hashes.
    return toString().hashCode();
  }
}
