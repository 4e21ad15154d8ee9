package com.alvero.support.http;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;

import java.io.IOException;

/**
 * An {@link HttpRequest} in the steps the licence server calls use: {@link #connect} checks the
 * address, {@link #readResponse} sends the request and reads the reply.
 */
public class HttpConnection extends HttpRequest {
  public HttpConnection(@NotNull ServerAddress address) {
    super(address);
  }

  /** Whether every SSL certificate is trusted, as the connection settings say. */
  public void setConnectionSettings(boolean trustAllSslCertificates) {
    setTrustAllSslCertificates(trustAllSslCertificates);
  }

  /**
   * Only builds the URL, so a malformed address fails here. Nothing goes over the network until
   * readResponse.
   */
  public void connect() throws IOException {
    prepare();
  }

  /**
   * The status code is dropped here. Read it afterwards with getStatusCode.
   */
  public void readResponse() throws IOException {
    send();
  }

  public @NotNull String getResponseText() {
    return getBody();
  }
}
