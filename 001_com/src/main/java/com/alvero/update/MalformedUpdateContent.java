/*
 * A notice for update content that could not be used. Constructing it logs an error with the URL
 * and the raw content.
 */
package com.alvero.update;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;
import com.alvero.support.net.ServerAddress;

public class MalformedUpdateContent implements Notice {
  public MalformedUpdateContent(@NotNull ServerAddress url, @NotNull String content) {
    Logger2.error("malformed content; url=" + url + "; content=" + content);
  }
}
