/*
 * Callback that ProxyManager invokes with the new settings each time they are installed.
 */
package com.alvero.proxy;

import org.jetbrains.annotations.NotNull;

public interface ProxyListener {
    void proxySettingsChanged(@NotNull ProxySettings settings);
}
