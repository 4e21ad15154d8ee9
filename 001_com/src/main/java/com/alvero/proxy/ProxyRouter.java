/*
 * Chooses proxies for outgoing connections from a ProxySettings2. select sends loopback hosts
 * direct and blocks re-entry on the same thread. It sends http, https and wss URIs to a
 * ProxySource built once from the settings on first use, and other schemes to the fallback
 * selector, or direct if there is none.
 */
package com.alvero.proxy;

import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;
import com.github.markusbernhardt.proxy.util.Logger;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.util2.log.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public final class ProxyRouter extends ProxySelector {
  @NotNull
  private static final List<Proxy> NO_PROXY_LIST = Collections.singletonList(Proxy.NO_PROXY);

  static {
    // Runs once when the class loads, so the proxy library logs through ProxyLogBackend before any
    // PAC work starts.
    Logger.setBackend(new ProxyLogBackend());
  }

  @NotNull
  private final ProxySettings2 settings;
  @Nullable
  private final ProxySelector fallbackSelector;

  /**
   * Null until the first http, https or wss request; after that the same source is reused, so the
   * mode is fixed for this router from then on.
   */
  @Nullable
  private volatile ProxySource delegate;
  /**
   * Per-thread flag, so callers on other threads are not blocked by it.
   */
  @NotNull
  private final ThreadLocal<Boolean> recursionGuard = new ThreadLocal<>();

  public ProxyRouter(@NotNull ProxySettings2 settings, @Nullable ProxySelector systemSelector) {
    this.settings = settings;
    this.fallbackSelector = systemSelector;
  }

  @NotNull
  @Override
  public List<Proxy> select(@NotNull URI uri) {
    String host = Strings.nullToEmpty(uri.getHost());
    // Loopback requests go direct before the guard is checked.
    if (isLocalHost(host)) {
      return NO_PROXY_LIST;
    }

    // a PAC script may open connections itself; those go direct instead of recursing
    if (Boolean.TRUE.equals(recursionGuard.get())) {
      return NO_PROXY_LIST;
    }
    try {
      recursionGuard.set(Boolean.TRUE);
      return selectProxies(uri);
    } catch (StackOverflowError e) {
      Log.warn("Too large PAC file");
      return NO_PROXY_LIST;
    } finally {
      // A nested call returns before the try, so it never reaches this block; only the outermost
      // call clears the flag.
      recursionGuard.set(Boolean.FALSE);
    }
  }

  @NotNull
  private List<Proxy> selectProxies(@NotNull URI uri) {
    String scheme = uri.getScheme();
    List<Proxy> proxies;
    // The scheme is compared ignoring case: "HTTPS" goes to the delegate, while "ftp" or a null
    // scheme goes to the fallback.
    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme)) {
      proxies = fallbackSelector != null ? fallbackSelector.select(uri) : NO_PROXY_LIST;
    } else {
      proxies = getDelegate().select(uri);
    }
    return proxies;
  }

  @NotNull
  private synchronized ProxySource getDelegate() {
    ProxySource result = this.delegate;
    if (result != null) {
      return result;
    }

    ProxyType proxyType = settings.getType();
    // A switch expression with no default, so it must list every ProxyType constant to compile.
    result = switch (proxyType) {
      case NO_PROXY -> new DirectSelector();
      case DETECT_PROXY -> new SystemSelector();
      case MANUAL_PROXY -> new FixedSelector(settings.getManual());
      case PAC_PROXY -> new PacSelector(settings.getPac());
    };

    this.delegate = result;
    return result;
  }

  private boolean isLocalHost(@NotNull String host) {
        return host.equalsIgnoreCase("localhost") ||
               host.equals("127.0.0.1") ||
               host.equals("::1");
  }

  /**
   * Failures are only logged; no record of failed proxies affects later selections.
   */
  @Override
  public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
    Log.error(new Exception("Failed to connect to " + uri + " using proxy " + socketAddress, e));
  }

  interface ProxySource {
    List<Proxy> select(@NotNull URI uri);
  }

  /**
   * Uses the detector's selector when there is one, otherwise the fallback, otherwise direct; the
   * detector is asked once, when this source is built.
   */
  private final class SystemSelector implements ProxySource {
    @Nullable
    private final ProxySelector systemSelector;

    public SystemSelector() {
      this.systemSelector = SystemProxyDetector.getInstance().getProxySelector();
    }

    @NotNull
    @Override
    public List<Proxy> select(@NotNull URI uri) {
      if (systemSelector != null) {
        return systemSelector.select(uri);
      } else if (fallbackSelector != null) {
        return fallbackSelector.select(uri);
      }
      return NO_PROXY_LIST;
    }
  }

  private static final class FixedSelector implements ProxySource {
    @NotNull
    private final List<Proxy> proxies;

    public FixedSelector(@NotNull ManualProxySettings manual) {
      // The address is resolved when the source is built; for example, a host "proxy" with port
      // 3128 becomes one HTTP proxy unless SOCKS is set.
      InetSocketAddress proxyAddress = new InetSocketAddress(manual.getHost(), manual.getPort());
      Proxy.Type type = manual.isSocks() ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
      this.proxies = Collections.singletonList(new Proxy(type, proxyAddress));
    }

    @NotNull
    @Override
    public List<Proxy> select(@NotNull URI uri) {
      return proxies;
    }
  }

  private static final class PacSelector implements ProxySource {
    @NotNull
    private final PacProxySelector pacSelector;

    public PacSelector(@NotNull PacProxySettings pac) {
      this.pacSelector = new PacProxySelector(new UrlPacScriptSource(pac.getPacScriptUrl()));
    }

    @NotNull
    @Override
    public List<Proxy> select(@NotNull URI uri) {
      return pacSelector.select(uri);
    }
  }

  private static final class DirectSelector implements ProxySource {
    @NotNull
    @Override
    public List<Proxy> select(@NotNull URI uri) {
      return NO_PROXY_LIST;
    }
  }
}
