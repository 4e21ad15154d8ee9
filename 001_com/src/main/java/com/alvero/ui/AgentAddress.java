/*
 * Parses an agent address string into immutable public fields: an optional user and endpoint, a
 * port range, a host and a host to display. The constructor branches first on whether there is a
 * space, then on '@'. The static helpers each look only at the text around the first ':' and throw
 * FileAccessException for a missing user or host or a malformed port, so a bad string fails in the
 * constructor.
 */
package com.alvero.ui;

import com.alvero.remote2.Endpoint;
import com.alvero.util2.FileAccessException;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AgentAddress {
  private static final String DEFAULT_HOST = "127.0.0.1";

  @Nullable public final String user;
  @NotNull public final String host;
  /**
   * Null only for a single token without '@'; otherwise built from the text after '@', with port
   * 22 when none is given.
   */
  @Nullable public final Endpoint endpoint;
  /**
   * -1 when no port is given and in the single-token '@' form; equal to maxPort unless a min-max
   * range was parsed.
   */
  public final int minPort;
  public final int maxPort;

  /**
   * Host to display: the local host, or the endpoint's host when the local host is the default one.
   */
  @NotNull public final String displayHost;

  public AgentAddress(final String address) {
    final int ix = address.indexOf(' ');
    if (ix == -1) {
      // two-ports or endpoint or just port
      String endpointOrPorts = address;
      // Without '@', the token is host[:port] or host:min-max, e.g. "h:9000" gives min=max=9000
      // and "h" gives -1.
      if (endpointOrPorts.indexOf('@') == -1) {
        user = null;
        endpoint = null;
        host = requireHost(endpointOrPorts);
        final int[] ports = parsePortRange(endpointOrPorts);
        if (ports != null) {
          minPort = ports[0];
          maxPort = ports[1];
        }
        else {
          minPort = parsePort(endpointOrPorts, -1);
          maxPort = minPort;
        }
        displayHost = host;
      }
      else {
        // just endpoint, assume: port=22
        endpointOrPorts = endpointOrPorts.substring(endpointOrPorts.indexOf('@') + 1);
        final String host1 = requireHost(endpointOrPorts);
        user = parseUser(address);
        endpoint = new Endpoint(host1, parsePort(endpointOrPorts, 22));
        minPort = -1;
        maxPort = -1;
        host = DEFAULT_HOST;
        displayHost = host1;
      }
    }
    else {
      // usual: endpoint + range of ports
      final String endpointString = address.substring(0, ix).trim();
      user = parseUser(endpointString);
      final int atIx = endpointString.indexOf('@');
      final String endpointStringNoUser = endpointString.substring(atIx + 1);
      final String host1 = requireHost(endpointStringNoUser);
      endpoint = new Endpoint(host1, parsePort(endpointStringNoUser, 22));
      final String ports = address.substring(ix + 1).trim();
      final int[] ports1 = parsePortRange(ports);
      if (ports1 != null) {
        minPort = ports1[0];
        maxPort = ports1[1];
      }
      else {
        minPort = parsePort(ports, -1);
        maxPort = minPort;
      }

      host = StringUtils.orDefault(extractHost(ports), DEFAULT_HOST);
      displayHost = DEFAULT_HOST.equals(host) ? host1 : host;
    }
  }

  @NotNull private static String parseUser(final @NotNull String endpointString) {
    final int atIx = endpointString.indexOf('@');
    final String user = atIx == -1 ? "" : endpointString.substring(0, atIx);
    if (user.isEmpty()) throw new FileAccessException("User should be specified");
    return user;
  }

  @NotNull private static String requireHost(@NotNull final String address) {
    final String host = extractHost(address);
    if (host == null) throw new FileAccessException("Host should be specified");
    return host;
  }

  /**
   * Text before the first ':' (or all of it), or null when that is empty, as in ":8000".
   */
  @Nullable private static String extractHost(final @NotNull String address) {
    final int colonIx = address.indexOf(':');
    final String endpoint = colonIx == -1 ? address : address.substring(0, colonIx);
    if (!endpoint.isEmpty()) return endpoint;
    else return null;
  }

  /**
   * Returns the number after the first ':', or defaultPort when there is no ':'; throws when the
   * ':' has nothing after it or the rest is not a number.
   */
  private static int parsePort(@NotNull String address, int defaultPort) {
    final int colonIx = address.indexOf(':');
    final String port = colonIx == -1 ? "" : address.substring(colonIx + 1);
    if (!port.isEmpty()) {
      final Integer portInt = StringUtils.tryParseInt(port);
      if (portInt == null) throw new FileAccessException("Port should be a number");
      else return portInt;
    }
    else if (address.contains(":")) {
      throw new FileAccessException("Port should be specified");
    }
    else return defaultPort;
  }

  /**
   * Returns null instead of throwing for anything other than two numbers joined by '-' after the
   * first ':', so callers fall back to parsePort on the same text.
   */
  @Nullable private static int[] parsePortRange(@NotNull String address) {
    final int colonIx = address.indexOf(':');
    final String portString = colonIx == -1 ? "" : address.substring(colonIx + 1);
    if (portString.isEmpty()) return null;
    final String[] split = portString.split("-");
    if (split.length != 2) return null;

    final Integer minPort = StringUtils.tryParseInt(split[0]);
    if (minPort == null) return null;
    final Integer maxPort = StringUtils.tryParseInt(split[1]);
    if (maxPort == null) return null;

    return new int[]{minPort, maxPort};
  }
}
