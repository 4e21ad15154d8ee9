package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.SiteLinks;
import com.alvero.util2.net.SitePage;

/**
 * The links of {@link SiteLinks} under the names that the update and statistics code uses.
 */
public final class SiteUrls {
  private SiteUrls() {
  }

  /** The URL of the given path on the product site. */
  public static @NotNull String resolveUrl(@NotNull String link) {
    return SiteLinks.toSiteUrl(link);
  }

  public static @NotNull SitePage getPage(@NotNull String link) {
    return new SitePage(SiteLinks.toSiteLink(link));
  }
}
