package com.alvero.util2.net;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.net.Scheme;
import com.alvero.support.net.ServerAddress;

/**
 * A {@link ServerAddress} under the name that the site and broker code uses.
 */
public class SitePage extends ServerAddress {
  public SitePage() {
    super();
  }

  public SitePage(@NotNull Scheme scheme, @NotNull String host) {
    super(scheme, host);
  }

  public SitePage(@NotNull Scheme scheme, @NotNull String host, int port, @NotNull String path) {
    super(scheme, host, port, path);
  }

  /**
   * Wraps an already parsed address, so parse can hand back the subclass type.
   */
  public SitePage(@NotNull ServerAddress other) {
    super(other);
  }

  /** The page that the text names, or null where it is no http(s) or ws(s) URL. */
  public static @Nullable SitePage parse(@Nullable String text) {
    ServerAddress address = ServerAddress.parse(text);
    // A null from ServerAddress.parse passes through as null, never an empty page.
    return address == null ? null : new SitePage(address);
  }
}
