package com.alvero.support.http;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.net.ServerAddress;

/** {@link HttpRequest} under the name that the probe API client uses, with its setter names. */
public class HttpCall extends HttpRequest {
  public HttpCall(@NotNull ServerAddress address) {
    super(address);
  }

  /**
   * Overridden only to narrow the return type, so a chain keeps HttpCall's own setters.
   */
  @Override
  public @NotNull HttpCall setTrustAllSslCertificates(boolean trustAll) {
    super.setTrustAllSslCertificates(trustAll);
    return this;
  }

  /**
   * Sets only the connect timeout. The read timeout keeps its value.
   */
  public @NotNull HttpCall setConnectTimeoutMs(int timeoutMs) {
    setConnectTimeout(timeoutMs);
    return this;
  }

  public @NotNull HttpCall setReadTimeoutMs(int timeoutMs) {
    setReadTimeout(timeoutMs);
    return this;
  }

  @Override
  public @NotNull HttpCall setBody(@Nullable2 String body) {
    super.setBody(body);
    return this;
  }
}
