package com.alvero.support;

import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Nullable;
import com.alvero.ag.log.Logger2;
import lombok.SneakyThrows;

import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.UnknownHostException;

public class AddressUtils {
    /**
     * Read once, when the class loads.
     */
    private static final boolean proxyLogging = SystemProperties.getBooleanProperty("yk.proxyLogging", false);

    @SuppressWarnings("ReturnOfNull")
    @Nullable
    public static Proxy findProxy(@Nonnull URI uri) {
        ProxySelector proxySelector = ProxySelector.getDefault();
        if (proxySelector == null) {
            if (proxyLogging) {
                Logger2.info("There is no default proxy selector; uri=" + uri);
            }
            return null;
        }

        for (Proxy proxy : proxySelector.select(uri)) {
            Proxy.Type type = proxy.type();
            if (type != Proxy.Type.DIRECT) {
                if (proxyLogging) {
                    Logger2.info("Found proxy=" + proxy + "; uri=" + uri + "; type=" + type);
                }
                return proxy;
            }

            if (proxyLogging) {
                Logger2.info("Skip proxy=" + proxy + "; uri=" + uri + "; type=" + type);
            }
        }
        if (proxyLogging) {
            Logger2.info("No proxy found; uri=" + uri);
        }
        return null;
    }

    /**
     * Rejects empty input. Every char must be a letter, digit, '.', ':' or '-'.
     */
    public static boolean isValidHost(@Nonnull String host) {
        if (host.isEmpty()) {
            return false;
        }
        int quoteCount = 0;
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (c >= '\200') {
                return false;
            }
            if (!Character.isLetterOrDigit(c) && c != '.' && c != ':' && c != '-') {
                return false;
            }
            // Counts colons.
            if (c == ':') {
                quoteCount++;
            }
        }

        // Exactly one colon is read as host:port. Zero colons, or two or more as in "::1", pass.
        if (quoteCount == 1) {
            return false; // do not allow ip:port form
        }

        return true;
    }

    /**
     * Check if given host can be resolved. <p/>
     * This method uses {@link InetAddress#getByName(String)} and is potentially blocks (on DNS transfer or connecting to broken DNS).
     * @throws UnknownHostException         on DNS failure
     * @throws IllegalArgumentException     if {@code host} is null
     */
    @SneakyThrows
    public static void checkHost(@Nonnull String host) throws UnknownHostException {
        // `@SneakyThrows` lets the checked exceptions of the body leave the method; the
        // `UnknownHostException` is declared, as callers catch it.
        try {
            InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            String message = e.getMessage();
            // The original exception is kept when its message says more than the bare host. An
            // empty message, or one that is just the host or "[host]", is replaced with a readable
            // one.
            if (!Strings.isEmpty(message) && !message.equals(host) && !message.equals("[" + host + "]")) {
                throw e;
            }
            throw new UnknownHostException("No such host is known (" + host + ")");
        }
    }

    @Nonnull
    public static String getLoopbackHostAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /** {@link #getLoopbackHostAddress} under the names of the tunnel and UI control callers. */
    @Nonnull
    public static String localhost() { return getLoopbackHostAddress(); }

    @Nonnull
    public static String getLoopbackAddress() { return getLoopbackHostAddress(); }

    public static boolean isValidAddress(@Nonnull String host) { return isValidHost(host); }
}
