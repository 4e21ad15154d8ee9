package com.alvero.appserver;

import com.alvero.annotations.NotNull;

/**
 * OpenLiberty integration; file selection and jvm.options output come from ServerProfile.
 */
public final class OpenLiberty extends ServerProfile {

  public OpenLiberty() {
    super();
  }

  @Override
  public @NotNull ServerType getServerType() {
    {
      ServerType ret = ServerType.OPEN_LIBERTY;
      if (ret == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return ret;
      }
    }
  }

  /**
   * Nothing else is overridden, so file choice and patching follow ServerProfile unchanged.
   */
  @Override
  @NotNull String getAppName() {
    return "OpenLiberty";
  }

}
