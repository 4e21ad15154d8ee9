/*
 * Callback that receives each new ProxySettings2 after it has been installed.
 */
package com.alvero.proxy;

import com.alvero.annotations.NotNull;

public interface ProxySettingsListener {
    public void proxySettingsChanged(@NotNull ProxySettings2 settings);
}
