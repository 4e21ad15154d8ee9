/*
 * Supplies proxy credentials from ProxySettings2 to Java networking when a proxy challenge
 * arrives; the same credential object can also be built directly through the public methods.
 */
package com.alvero.proxy;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.connection.PasswordAuth;
import com.alvero.support.Strings;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Arrays;

public final class ProxyAuthenticator extends Authenticator {
  @NotNull
  private final ProxySettings2 settings;

  public ProxyAuthenticator(@NotNull ProxySettings2 settings) {
    this.settings = settings;
  }

  @Override
  protected @Nullable PasswordAuthentication getPasswordAuthentication() {
    if (!settings.isUseAuth()) {
      return null;
    }

    // Answers only proxy challenges or SOCKS requests; a plain server challenge, such as one for
    // an http page, gets null.
    boolean isProxyRequestor = getRequestorType() == RequestorType.PROXY;
    boolean isSocksProtocol = Strings.nullToEmpty(getRequestingProtocol()).contains("SOCKS");
    if (!isProxyRequestor && !isSocksProtocol) {
      return null;
    }

    return createPasswordAuthentication();
  }

  @NotNull
  public PasswordAuthentication getProxyAuthentication() { return createPasswordAuthentication(); }

  @NotNull
  public PasswordAuthentication createPasswordAuthentication() {
    PasswordAuth passParams = settings.getPasswordParams();
    byte[] passwordBytes = passParams.getPassword();

    try {
      return new PasswordAuthentication(passParams.getUser(), Strings.bytesToString(passwordBytes).toCharArray());
    } finally {
      // Zeroes the array returned by getPassword in finally, so it is wiped even when building the
      // credential fails.
      Arrays.fill(passwordBytes, (byte) 0);
    }
  }
}
