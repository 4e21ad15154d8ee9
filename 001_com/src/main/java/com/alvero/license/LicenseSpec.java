/*
 * Holds a license key with a display name and an optional license server, parsed from a
 * "name:server" string. parse splits at the first colon and passes the server text to
 * parseServerUrl, which yields a SitePage or an error message. isComplete then tells whether the
 * name is non-empty and any given server was parsed.
 */
package com.alvero.license;

import com.alvero.util2.LabelPair;
import com.alvero.support.StringUtils;
import com.alvero.util2.net.SitePage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseSpec {
  public static final @NotNull String WILDCARD = "*";

  @NotNull
  private final String  key;
  @NotNull
  private final String  name;
  @Nullable
  private final String  server;
  @Nullable
  private final SitePage serverUrl;

  public LicenseSpec(@NotNull String key) { this(key, key, null, null); }

  public LicenseSpec(
      @NotNull  String  key,
      @NotNull  String  name,
      @Nullable String  server,
      @Nullable SitePage serverUrl
  ) {
    this.key = key;
    this.name = name;
    this.server = server;
    this.serverUrl = serverUrl;
  }

  public final @NotNull String getKey() { return key; }

  public final @NotNull String getName() {
    return name;
  }

  public final @Nullable String getServer() {
    return server;
  }

  public final @Nullable SitePage getServerUrl() {
    return serverUrl;
  }

  /**
   * A server string whose URL failed to parse makes the spec incomplete; having no server at all
   * is accepted.
   */
  public final boolean isComplete() {
    if (name.isEmpty()) return false;
    return server == null || serverUrl != null;
  }

  /**
   * The whole input stays as the key, and the text before the first colon becomes the name;
   * "abc:host" gives name "abc" and server "host". Only the SitePage from parseServerUrl is kept.
   */
  public static @NotNull LicenseSpec parse(@NotNull String key) {
    LabelPair<String, String> p = splitAtColon(key);
    String k = p.getLeft();
    String s = p.getRight();
    SitePage su = parseServerUrl(s).getFirst();
    return new LicenseSpec(key, k, s, su);
  }

  public final @NotNull String toFragment() {
    return "#key="+key;
  }

  private static @NotNull LabelPair<String, String> splitAtColon(@NotNull String key) {
    int colon = key.indexOf(':');
    return colon != -1
        ? new LabelPair<>(key.substring(0, colon), key.substring(colon + 1))
        : new LabelPair<>(key, null);
  }

  /**
   * Returns a SitePage with a null message, or null with an error message; empty input gives two
   * nulls. A missing scheme becomes http, and a port of zero or below is set to 10112.
   */
  public static @NotNull LabelPair<SitePage, String> parseServerUrl(@Nullable String url) {
    if (StringUtils.isEmpty(url)) return new LabelPair<>(null, null);

    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      url = "http://" + url;
    }
    SitePage su = SitePage.parse(url);
    if (su == null) return new LabelPair<>(null, "Malformed URL: " + url);
    if (!su.getQueryParameters().isEmpty()) {
      return new LabelPair<>(null, "License server URL cannot contain query parameters: " + url);
    }

    int port = su.getPort();
    if (port <= 0) {
      su.setPort(10112);
    }
    if (port > 65535) return new LabelPair<>(null, "Port is out of range: " + port);
    return new LabelPair<>(su, null);
  }
}
