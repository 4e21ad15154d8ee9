/*
 * Parses a "host" or "host:port" string once, in the constructor. When parsing fails it keeps an
 * error message instead of throwing and sets host to "" and port to 0. HostHolder and PortHolder
 * carry the parsed values out of the static parser. Equality and hashing use only the original
 * address text.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public final class HostAddress {
  @NotNull public final String address;
  @NotNull public final String host;
  public final int port;
  @Nullable2
  private final String errorMessage;

  public HostAddress(@NotNull String address) {
    this(address, null);
  }

  /**
   * A null defaultPort means the text must contain a port.
   */
  public HostAddress(@NotNull String address, @Nullable2 Integer defaultPort) {
    this.address = address;
    HostHolder host = new HostHolder();
    PortHolder port = new PortHolder();
    // A null return means success; the holders then hold the parsed values.
    errorMessage = parseAddress(address, defaultPort, host, port);
    if (errorMessage != null) {
      this.host = "";
      this.port = 0;
    }
    else {
      this.host = host.getHost();
      this.port = port.getPort();
    }
  }

  @Nullable2
  public String getErrorMessage() {
    return errorMessage;
  }

  @Nullable2
  private static String parseAddress(@NotNull String addressString, @Nullable2 Integer defaultPort, @NotNull HostHolder host, PortHolder port) {
    host.setHost(null);
    port.setPort(0);
    // The format hint is added to the empty-host and missing-port messages but not to the number
    // and range messages.
    String format = defaultPort != null ? " (format \"host:port\" or \"host\")" : " (format \"host:port\")";
    if (addressString.isEmpty()) {
      return "Host name or IP address should be specified" + format;
    }
    // The split is at the first colon: "db:5432" gives host "db" and port 5432, "a:b:80" gives
    // port text "b:80", which fails as a number, and "::1" gives an empty host.
    int colonIndex = addressString.indexOf(':');
    if (colonIndex == -1) {
      if (defaultPort == null) {
        return "Port must be specified" + format;
      }
      // With no colon the whole text is the host and the default port is used as given, with no
      // range check.
      host.setHost(addressString);
      port.setPort(defaultPort);
      return null;
    }
    String hostStr = addressString.substring(0, colonIndex);
    String portStr = addressString.substring(colonIndex + 1);
    if (hostStr.isEmpty()) {
      return "Host name or IP address should be specified" + format;
    }
    if (portStr.isEmpty()) {
      return "Port should be specified" + format;
    }
    try {
      // parseInt accepts a sign, so "+80" gives 80, while "-1" parses and then fails the range
      // check below.
      port.setPort(Integer.parseInt(portStr));
    }
    catch (NumberFormatException ex) {
      return "Port should be a number";
    }
    if (port.getPort() <= 0 || port.getPort() > 65535) {
      return "Port should be in the range 1..65535";
    }
    host.setHost(hostStr);
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    HostAddress that = (HostAddress)o;
    return address.equals(that.address);
  }

  @Override
  public int hashCode() {
    return address.hashCode();
  }
}
