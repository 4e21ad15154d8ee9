package com.alvero.support.http;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;

/** {@link HttpRequest} under the name that the build-server sources use. */
public class Request extends HttpRequest {
  /**
   * Adds nothing; all behaviour is HttpRequest's.
   */
  public Request(@NotNull ServerAddress address) {
    super(address);
  }
}
