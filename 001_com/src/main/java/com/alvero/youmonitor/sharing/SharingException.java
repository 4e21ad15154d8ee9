/*
 * Failure of a sharing-service call, able to carry the HTTP request whose status and content led
 * to it; SharingClient fills that request in for every failure it raises.
 */
package com.alvero.youmonitor.sharing;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.SnapshotException;
import com.alvero.support.http.HttpRequest;

public class SharingException extends SnapshotException {

  @Nullable2
  private final HttpRequest response;

  public SharingException(@NotNull String message, @Nullable2 Throwable cause, @Nullable2 HttpRequest response) {
    super(message, cause, null);
    this.response = response;
  }

  @Nullable2
  public HttpRequest getResponse() {
    return response;
  }
}
