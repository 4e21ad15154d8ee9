package com.alvero.util;

import com.alvero.support.AddressUtils;

/** The address helpers of {@link AddressUtils} under the name the SSH connection uses. */
public final class ProbeContext extends AddressUtils {
  private ProbeContext() {
  }

  /** The loopback host address, for port forwarding to this machine. */
  public static String getLoopbackHost() {
    return getLoopbackHostAddress();
  }
}
