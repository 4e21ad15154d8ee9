package com.alvero.support.http;

import com.alvero.annotations.NotNull;
import com.alvero.support.url.PathBuilder;

/** {@link PathBuilder} under the name that the agent endpoint uses. */
public final class UrlPathBuilder extends PathBuilder {
  /**
   * Instances come only from create.
   */
  private UrlPathBuilder() {
  }

  public static @NotNull UrlPathBuilder create() {
    return new UrlPathBuilder();
  }
}
