package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.net.HostInfo;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;

public class ConnectionSpec {

  /** SSH address of the remote machine, or {@code null} if no {@code user@host} part is given. */
  @Nullable
  public final HostInfo address;

  /** User should be specified if {@link #address} is specified. */
  @Nullable public final String user;

  /** Host to connect to, or {@code 127.0.0.1} if none is given. */
  @NotNull public final String host;

  /** First port to connect to (or -1 if no port is given). */
  public final int portFrom;

  /** Last port to connect to (identical to {@code portFrom} unless a port range is used). */
  public final int portTo;

  /** For display purposes; either {@link #host} or {@link #address}.host. */
  @NotNull public final String displayHost;

  public ConnectionSpec(String hostColonPort) {
    String agentHost = null;
    int prof1Index = hostColonPort.indexOf(' ');
    if (prof1Index == -1) {
      int prof2Index = hostColonPort.indexOf('@');
      if (prof2Index == -1) {
        // host with an optional port or port range
        agentHost = parseHost(hostColonPort);
        host = agentHost;
        // The range is tried first; if it does not parse, parsePort reads everything after the
        // colon as one port. So "db" gives -1 for both ends.
        int[] range = parsePortRange(hostColonPort);
        if (range != null) {
          portFrom = range[0];
          portTo = range[1];
        } else {
          portFrom = portTo = parsePort(hostColonPort, -1);
        }
        displayHost = host;
        user = null;
        address = null;
      } else {
        // user@host[:sshPort]
        String expectedHostPort = hostColonPort.substring(prof2Index + 1);
        agentHost = parseHost(expectedHostPort);
        user = parseUser(hostColonPort);
        address = new HostInfo(agentHost, parsePort(expectedHostPort, 22));
        portFrom = portTo = -1;
        host = "127.0.0.1";
        displayHost = agentHost;
      }
    } else {
      // user@host[:sshPort] followed by [host][:port or port range]
      String userAtHostColonSshPort = hostColonPort.substring(0, prof1Index).trim();
      String expectedUser = parseUser(userAtHostColonSshPort);
      // parseUser has already thrown when there is no '@', so indexOf here always finds one.
      String expectedHostPort = userAtHostColonSshPort.substring(userAtHostColonSshPort.indexOf('@') + 1);
      agentHost = parseHost(expectedHostPort);
      user = expectedUser;
      address = new HostInfo(agentHost, parsePort(expectedHostPort, 22));
      String hostPort = hostColonPort.substring(prof1Index + 1).trim();
      int[] range = parsePortRange(hostPort);
      if (range != null) {
        portFrom = range[0];
        portTo = range[1];
      } else {
        portFrom = portTo = parsePort(hostPort, -1);
      }
      host = Strings.orDefault(parseHostOnly(hostPort), "127.0.0.1");
      displayHost = "127.0.0.1".equals(host)
        ? agentHost
        : host;
    }
  }

  @NotNull
  static private String parseUser(@NotNull String userAtHostColonSshPort) {
    int atIndex = userAtHostColonSshPort.indexOf('@');
    // A missing '@' and an '@' at the very start both leave an empty user, and both throw.
    String result = atIndex == -1 ? "" : userAtHostColonSshPort.substring(0, atIndex);
    if (result.isEmpty()) {
      throw new SnapshotException("User should be specified");
    }
    return result;
  }

  @NotNull
  static private String parseHost(@NotNull String hostColonPort) {
    String result = parseHostOnly(hostColonPort);
    if (result == null) {
      throw new SnapshotException("Host should be specified");
    }
    return result;
  }

  @Nullable
  static private String parseHostOnly(@NotNull String hostColonPort) {
    int colonIndex = hostColonPort.indexOf(':');
    // Takes the text before the first colon; ":80" yields null, so a target part with no host can
    // still carry a port.
    String result = colonIndex == -1 ? hostColonPort : hostColonPort.substring(0, colonIndex);
    return result.isEmpty() ? null : result;
  }

  static private int parsePort(@NotNull String hostColonPort, int defaultPort) {
    int colonIndex = hostColonPort.indexOf(':');
    String portText = colonIndex == -1 ? "" : hostColonPort.substring(colonIndex + 1);
    // For example, "gw" returns the default, "gw:" throws for the missing port, and "gw:x" throws
    // unless parseInteger accepts x.
    if (!portText.isEmpty()) {
      var result = Strings.parseInteger(portText);
      if (result == null) throw new SnapshotException("Port should be a number");
      return result;
    } else if (hostColonPort.contains(":")) {
      throw new SnapshotException("Port should be specified");
    }
    return defaultPort;
  }

  @Nullable
  static private int[] parsePortRange(@NotNull String hostColonPort) {
    int colonIndex = hostColonPort.indexOf(':');
    String portText = colonIndex == -1 ? "" : hostColonPort.substring(colonIndex + 1);
    if (portText.isEmpty()) return null;
    // Returns null unless there are exactly two numbers around one dash. "1-2-3" splits into three
    // parts, and "5-" into one, because split drops trailing empty strings.
    String[] parts = portText.split("-");
    if (parts.length != 2) return null;
    Integer from = Strings.parseInteger(parts[0]);
    if (from == null) return null;
    Integer to = Strings.parseInteger(parts[1]);
    if (to == null) return null;
    return new int[] {from, to};
  }
}
