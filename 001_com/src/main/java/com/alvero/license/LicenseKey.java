/*
 * Holds a license key with an optional license server address, parsed from text of the form key or
 * key:server. parse splits at the first colon and turns the server part into a ServerAddress. It
 * keeps the original text, the key part as the identifier, and both forms of the server. isValid
 * then rejects an empty identifier or a server text that failed to parse.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Saver;
import com.alvero.support.Strings;
import com.alvero.support.net.ServerAddress;

public final class LicenseKey {

  @NotNull
  public final static String WILDCARD = "*";

  @NotNull
  private final String key;
  @NotNull
  private final String identifier;
  @Nullable2
  private final String serverUrlText;
  @Nullable2
  private final ServerAddress serverUrl;

  /**
   * The same text serves as both key and identifier, and there is no server.
   */
  public LicenseKey(@NotNull String keyAndLink) {
    this(keyAndLink, keyAndLink, null, null);
  }

  public LicenseKey(@NotNull String key, @NotNull String identifier, @Nullable2 String serverUrlText, @Nullable2 ServerAddress serverUrl) {
    this.key = key;
    this.identifier = identifier;
    this.serverUrlText = serverUrlText;
    this.serverUrl = serverUrl;
  }

  @NotNull
  public String getKey() {
    return key;
  }

  @NotNull
  public String getIdentifier() {
    return identifier;
  }

  @Nullable2
  public String getServerUrlText() {
    return serverUrlText;
  }

  @Nullable2
  public ServerAddress getServerUrl() {
    return serverUrl;
  }

  public boolean isValid() {
    if (identifier.isEmpty()) {
      return false;
    }
    if (serverUrlText != null && serverUrl == null) {
      return false;
    }
    return true;
  }

  @NotNull
  public static LicenseKey parse(@NotNull String keyAndServer) {
    Saver<String, String> keyAndServerUrl = splitKeyAndUrl(keyAndServer);
    String key = keyAndServerUrl.getFirst();
    String serverUrlText = keyAndServerUrl.getSecond();
    ServerAddress serverUrl = parseServerUrl(serverUrlText).getValue();
    // The whole input is stored as the key and the part before the colon as the identifier, so
    // serialize writes back the full text, server included.
    return new LicenseKey(keyAndServer, key, serverUrlText, serverUrl);
  }

  @NotNull
  public String serialize() {
    return "#key=" + key;
  }

  @NotNull
  private static Saver<String, String> splitKeyAndUrl(@NotNull String keyAndServerUrl) {
    // Splitting at the first colon means "ABC:host:8080" gives key "ABC" and server "host:8080".
    int colonPosition = keyAndServerUrl.indexOf(':');
    if (colonPosition != -1) {
      return new Saver<>(keyAndServerUrl.substring(0, colonPosition), keyAndServerUrl.substring(colonPosition + 1));
    } else {
      return new Saver<>(keyAndServerUrl, null);
    }
  }

  @NotNull
  public static Saver<ServerAddress, String> parseServerUrl(@Nullable2 String keyUrlText) {
    if (Strings.isBlank(keyUrlText)) {
      return new Saver<>(null, null);
    }
    if (!keyUrlText.startsWith("http://") && !keyUrlText.startsWith("https://")) {
      keyUrlText = "http://" + keyUrlText;
    }
    ServerAddress url = ServerAddress.parse(keyUrlText);
    if (url == null) {
      return new Saver<>(null, "Malformed URL: " + keyUrlText);
    }
    if (!url.getQueryParams().isEmpty()) {
      return new Saver<>(null, "License server URL cannot contain query parameters: " + keyUrlText);
    }
    int port = url.getPort();
    // A missing port (zero or negative) is set to 10112 on the returned address; the range check
    // below still uses the original value.
    if (port <= 0) {
      url.setPort(10112);
    }
    if (port > 65535) {
      return new Saver<>(null, "Port is out of range: " + port);
    }
    return new Saver<>(url, null);
  }
}
