/*
 * Network helpers: finding a non-direct proxy for a URI through the default ProxySelector, a
 * character-level host name check, a DNS lookup that rewrites uninformative unknown-host messages,
 * and the loopback address as text. Proxy lookup logging is controlled by the yk.proxyLogging
 * system property, default false, read once when the class loads.
 */
package com.alvero.util2;

import com.alvero.support.SystemProperties;
import com.alvero.support.StringUtils;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.UnknownHostException;

import com.alvero.util2.log.Log;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NetworkAddressValidator {
  private static final boolean proxyLogging = SystemProperties.getBoolean("yk.proxyLogging", false);

  @Nullable
  public static Proxy findProxy(@NotNull URI uri) {
    ProxySelector defaultProxySelector = ProxySelector.getDefault();
    if (defaultProxySelector == null) {
      if (proxyLogging) Log.info("There is no default proxy selector; uri=" + uri);
      return null;
    }
    // Returns the first non-DIRECT proxy in the selector's order; a list holding only DIRECT
    // entries yields null, meaning connect directly.
    for (Proxy proxy : defaultProxySelector.select(uri)) {
      Proxy.Type type = proxy.type();
      if (type == Proxy.Type.DIRECT) {
        if (proxyLogging) Log.info("Skip proxy=" + proxy + "; uri=" + uri + "; type=" + type);
        continue;
      }
      if (proxyLogging) Log.info("Found proxy=" + proxy + "; uri=" + uri + "; type=" + type);
      return proxy;
    }
    if (proxyLogging) Log.info("No proxy found; uri=" + uri);
    return null;
  }

  public static boolean isValidHostName(@NotNull String hostName) {
    if (hostName.isEmpty()) {
      return false;
    }
    int colons = 0;
    for (int i = 0; i < hostName.length(); i++) {
      char c = hostName.charAt(i);
      // Non-ASCII characters are refused before the letter-or-digit test, which would otherwise
      // accept Unicode letters.
      if (c >= 0x80) return false;
      if (Character.isLetterOrDigit(c) || c == '.' || c == ':' || c == '-') {
        if (c == ':') colons++;
      } else {
        return false;
      }
    }
    // Exactly one colon is refused, so host:port text such as "server:80" fails, while IPv6 forms
    // with two or more colons such as ::1 pass.
    if (colons == 1) return false;
    return true;
  }

  /**
   * @throws UnknownHostException when <code>host</code> doesn't exist
   */
  @SneakyThrows
  public static void verifyHostName(@NotNull String host) {
    // @SneakyThrows lets the checked UnknownHostException escape without a throws clause.
    try {
      InetAddress.getByName(host);
    } catch (UnknownHostException e) {
      String message = e.getMessage();
      // When the message is empty or just repeats the host, bare or in brackets, a readable
      // message replaces it; other messages pass through unchanged.
      if (StringUtils.isNullOrEmpty(message) || message.equals(host) || message.equals("[" + host + "]")) {
        throw new UnknownHostException("No such host is known (" + host + ")");
      } else {
        throw e;
      }
    }
  }

  @NotNull
  public static String getLocalHost() { return getLoopbackHost(); }

  @NotNull
  public static String getLoopbackHost() {
    return InetAddress.getLoopbackAddress().getHostAddress();
  }
}
