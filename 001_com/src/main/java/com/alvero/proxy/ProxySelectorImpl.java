/*
 * Chooses proxies for outgoing connections. Loopback host names and nested lookups on the same
 * thread always go direct. http, https and wss URIs go through a strategy built lazily from the
 * settings type. Any other scheme goes to the fallback selector, or direct if there is none. Once
 * built, the strategy is never replaced within an instance. A thread-local flag stops connections
 * opened during a lookup from re-entering proxy selection.
 */
package com.alvero.proxy;

import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;
import com.github.markusbernhardt.proxy.util.Logger;
import com.alvero.util2.Log;
import com.alvero.support.StringUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProxySelectorImpl extends ProxySelector {
    @NotNull
    private static final List<Proxy> DIRECT_PROXY_LIST = Collections.singletonList(Proxy.NO_PROXY);

    static {
        // Runs once when the class is loaded, routing the PAC library's logging to ProxyLogBackend
        // before any PAC selector exists.
        Logger.setBackend(new ProxyLogBackend());
    }

    interface ProxyStrategy {
        List<Proxy> select(@NotNull URI uri);
    }

    @NotNull
    private final ProxySettings settings;
    @Nullable
    private final ProxySelector fallbackSelector;
    @Nullable
    private volatile ProxyStrategy strategy;

    /**
     * Per-thread marker that is TRUE only while select is running on that thread. A nested select
     * call on the same thread sees it and short-circuits.
     */
    @NotNull
    private final ThreadLocal<Boolean> inPacLookup = new ThreadLocal<>();

    public ProxySelectorImpl(@NotNull ProxySettings settings, @Nullable ProxySelector fallbackSelector) {
        this.settings = settings;
        this.fallbackSelector = fallbackSelector;
    }

    @NotNull
    @Override
    public List<Proxy> select(@NotNull URI uri) {
        String host = StringUtils.nullToEmpty(uri.getHost());
        if (isLocalHost(host)) {
            return DIRECT_PROXY_LIST;
        }

        if (Boolean.TRUE.equals(inPacLookup.get())) {
            // Avoid endless recursion when connecting to resolve PAC proxy:
            return DIRECT_PROXY_LIST;
        }
        try {
            inPacLookup.set(Boolean.TRUE);
            try {
                return selectViaStrategy(uri);
            } catch (StackOverflowError e) {
                Log.DEFAULT.warn("Too large PAC file");
                return DIRECT_PROXY_LIST;
            }
        } finally {
            // The flag is reset to FALSE rather than removed, so the next top-level select on this
            // thread proceeds normally even after an exception.
            inPacLookup.set(Boolean.FALSE);
        }
    }

    @NotNull
    private List<Proxy> selectViaStrategy(@NotNull URI uri) {
        String s = uri.getScheme();
        // Only these three schemes, compared case-insensitively, use the configured strategy. For
        // example, an ftp or socket URI skips it entirely.
        if ("http".equalsIgnoreCase(s) || "https".equalsIgnoreCase(s) || "wss".equalsIgnoreCase(s)) {
            return getStrategy().select(uri);
        }
        return fallbackSelector != null ? fallbackSelector.select(uri) : DIRECT_PROXY_LIST;
    }

    @NotNull
    private synchronized ProxyStrategy getStrategy() {
        ProxyStrategy strategy = this.strategy;
        if (strategy == null) {
            strategy = this.strategy = switch (settings.getType()) {
                case NO_PROXY -> new NoProxyStrategy();
                case DETECT_PROXY -> new SystemProxyStrategy();
                case MANUAL_PROXY -> new ManualProxyStrategy(settings.getManual());
                case PAC_PROXY -> new PacProxyStrategy(settings.getPac());
            };
        }
        return strategy;
    }

    private boolean isLocalHost(@NotNull String host) {
        return host.equalsIgnoreCase("localhost") ||
                host.equals("127.0.0.1") ||
                host.equals("::1");
    }

    private static final class NoProxyStrategy implements ProxyStrategy {
        @NotNull
        @Override
        public List<Proxy> select(@NotNull URI uri) {
            return DIRECT_PROXY_LIST;
        }
    }

    /**
     * Non-static so that it can reach the outer fallbackSelector when the detector supplies no
     * system selector.
     */
    private final class SystemProxyStrategy implements ProxyStrategy {
        @Nullable
        private final ProxySelector systemSelector;

        {
            // The detector is asked once, when the strategy is built, and its selector is reused
            // for every later URI.
            systemSelector = SystemProxyDetector.getInstance().getProxySelector();
        }

        @NotNull
        @Override
        public List<Proxy> select(@NotNull URI uri) {
            if (systemSelector != null) {
                return systemSelector.select(uri);
            }
            if (fallbackSelector != null) {
                return fallbackSelector.select(uri);
            }
            return DIRECT_PROXY_LIST;
        }
    }

    private static final class ManualProxyStrategy implements ProxyStrategy {
        @NotNull
        private final List<Proxy> proxies;

        public ManualProxyStrategy(@NotNull ManualProxy settings) {
            // The socket address is created once, when the strategy is built, and every URI
            // receives the same single-element list.
            SocketAddress proxyAddress = new InetSocketAddress(settings.getHost(), settings.getPort());
            Proxy.Type proxyType = settings.isSocks() ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
            proxies = Collections.singletonList(new Proxy(proxyType, proxyAddress));
        }

        @NotNull
        @Override
        public List<Proxy> select(@NotNull URI uri) {
            return proxies;
        }
    }

    private static final class PacProxyStrategy implements ProxyStrategy {
        @NotNull
        private final PacProxySelector pacSelector;

        public PacProxyStrategy(@NotNull PacProxy settings) {
            // The PAC script is loaded from the configured URL through the library's URL script
            // source.
            pacSelector = new PacProxySelector(new UrlPacScriptSource(settings.getUrl()));
        }

        @NotNull
        @Override
        public List<Proxy> select(@NotNull URI uri) {
            return pacSelector.select(uri);
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        // Failures are only logged. The wrapper exception adds the URI and proxy address to the
        // underlying IOException.
        Log.DEFAULT.error(new Exception("Failed to connect to " + uri + " using proxy " + sa, ioe));
    }
}
