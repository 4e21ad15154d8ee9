/*
 * A stateless notice that no update is available. The private constructor keeps a single instance,
 * reachable by both names.
 */
package com.alvero.update;

import com.alvero.annotations.NotNull;

public class UpToDateResult implements Notice {
  @NotNull
  public static final UpToDateResult NO_UPDATE = new UpToDateResult();
  @NotNull
  public static final UpToDateResult INSTANCE = NO_UPDATE;

  private UpToDateResult() {
  }
}
