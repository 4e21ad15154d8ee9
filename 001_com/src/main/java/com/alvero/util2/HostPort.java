/*
 * Parses a "host:port" string into host and port, recording an error message instead of throwing
 * when the text is invalid. The constructor runs parseSpec with two holder objects, then copies
 * their values, or "" and 0 on error, into final fields. Equality and hash use only the original
 * spec text.
 */
package com.alvero.util2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostPort {
  @NotNull
  public final String spec;
  @NotNull
  public final String host;
  public final int port;
  @Nullable
  private final String errorMessage;

  public HostPort(@NotNull String spec) {
    this(spec, null);
  }

  public HostPort(@NotNull String spec, @Nullable Integer defaultPort) {
    this.spec = spec;
    ProfilerHost hostRef = new ProfilerHost();
    Counter portRef = new Counter();
    String error = parseSpec(spec, defaultPort, hostRef, portRef);
    errorMessage = error;
    if (error != null) {
      host = "";
      port = 0;
    } else {
      host = hostRef.get();
      port = portRef.get();
    }
  }

  @Nullable
  public String getErrorMessage() {
    return errorMessage;
  }

  @Nullable
  private static String parseSpec(
      @NotNull String spec,
      @Nullable Integer defaultPort,
      @NotNull ProfilerHost out,
      Counter portRef) {
    out.set(null);
    portRef.set(0);

    // The format hint offers bare "host" only when a default port makes that form valid.
    String endFormatMessage = defaultPort != null ? " (format \"host:port\" or \"host\")" : " (format \"host:port\")";
    if (spec.isEmpty()) {
      return "Host name or IP address should be specified" + endFormatMessage;
    }
    // Only the first colon splits the spec: "a:b:c" yields port text "b:c", which fails as not a
    // number.
    int index = spec.indexOf(':');
    if (index == -1) {
      if (defaultPort == null) {
        return "Port must be specified" + endFormatMessage;
      }
      // Without a colon the whole spec is the host and defaultPort is used as given: "db" with
      // default 5432 gives host db, port 5432.
      out.set(spec);
      portRef.set(defaultPort);
      return null;
    }

    String host = spec.substring(0, index);
    String portRaw = spec.substring(index + 1);
    if (host.isEmpty()) {
      return "Host name or IP address should be specified" + endFormatMessage;
    }
    if (portRaw.isEmpty()) {
      return "Port should be specified" + endFormatMessage;
    }
    try {
      portRef.set(Integer.parseInt(portRaw));
    } catch (final NumberFormatException e) {
      return "Port should be a number";
    }
    // "h:0" and "h:70000" parse as numbers but are rejected here; "h:8080" passes and sets the
    // host to h.
    if (portRef.get() <= 0 || portRef.get() > 65535) {
      return "Port should be in the range 1..65535";
    }
    out.set(host);
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // "h:80" and "h:080" parse to the same host and port yet compare unequal, since only the raw
    // text is compared.
    HostPort hostPort = (HostPort) o;
    return spec.equals(hostPort.spec);
  }

  @Override
  public int hashCode() {
    return spec.hashCode();
  }
}
