package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.net.ServerAddress;

/**
 * Builds links to the product website.
 * The system property {@code yk.site} may be used to override the site address.
 */
public final class SiteLinks {

  @NotNull
  public static String toSiteUrl(@NotNull String link) {
    // Links must be site-relative and start with "/", or be empty for the site root.
    Preconditions2.requireTrue(link.startsWith("/") || link.isEmpty());
    // An unset or empty yk.site falls back to the default host, and the link is appended as given.
    return TextUtils.ifEmpty(getSiteHost(), "https://www.product.example") + link;
  }

  @NotNull
  public static ServerAddress toSiteLink(@NotNull String link) {
    return Preconditions2.requireNonNull(ServerAddress.fromUrl(toSiteUrl(link)));
  }

  public static boolean isSiteHostUnset() {
    return getSiteHost().isEmpty();
  }

  @NotNull
  private static String getSiteHost() {
    return SystemProperties.getProperty("yk.site", "");
  }

}
