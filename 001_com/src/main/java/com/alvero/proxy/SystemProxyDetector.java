package com.alvero.proxy;

import com.alvero.annotations.Nullable;
import com.github.markusbernhardt.proxy.ProxySearch;

import java.net.ProxySelector;

/**
 * Finds the proxy settings of the system: those of the desktop or OS, then of the environment
 * variables, then of the Java properties, whichever gives a selector first. Each call searches
 * anew, so the result follows the current system settings.
 */
public final class SystemProxyDetector {
  private static final SystemProxyDetector INSTANCE = new SystemProxyDetector();

  /**
   * Order matters, since the first strategy that yields a selector wins. NAMES must stay aligned
   * with this array.
   */
  private static final ProxySearch.Strategy[] STRATEGIES = {
    ProxySearch.Strategy.OS_DEFAULT, ProxySearch.Strategy.ENV_VAR, ProxySearch.Strategy.JAVA
  };
  /** The names shown for the strategies above, in the same order. */
  private static final String[] NAMES = {"system", "environment", "Java"};

  private SystemProxyDetector() {
  }

  public static SystemProxyDetector getInstance() {
    return INSTANCE;
  }

  /** The selector of the detected settings, or null when none were found. */
  public @Nullable ProxySelector getProxySelector() {
    for (ProxySearch.Strategy strategy : STRATEGIES) {
      ProxySelector selector = selectorOf(strategy);
      if (selector != null) {
        return selector;
      }
    }
    return null;
  }

  /** The name of the detected settings, or null when none were found. */
  public @Nullable String getDetectedProxyName() {
    // Searches again, so it can name a different source than an earlier getProxySelector call if
    // the system settings changed in between.
    int found = find();
    return found < 0 ? null : NAMES[found];
  }

  /** The index of the first strategy that finds settings, or -1. */
  private static int find() {
    for (int i = 0; i < STRATEGIES.length; i++) {
      if (selectorOf(STRATEGIES[i]) != null) {
        return i;
      }
    }
    return -1;
  }

  private static @Nullable ProxySelector selectorOf(ProxySearch.Strategy strategy) {
    try {
      // A fresh search holding only this strategy, so each strategy is tried on its own.
      ProxySearch search = new ProxySearch();
      search.addStrategy(strategy);
      return search.getProxySelector();
    } catch (RuntimeException | LinkageError e) {
      // A strategy whose native or desktop support is missing here finds nothing.
      return null;
    }
  }
}
