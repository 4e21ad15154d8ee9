/*
 * Menu action "Proxy..." that opens a ProxyConfigurator over the settings it was constructed with.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.proxy.ProxyConfigurator;
import com.alvero.proxy.ProxySettings;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public final class ProxySettingsAction extends AppAction {

    @NotNull
    private final ProxySettings settings;

    public ProxySettingsAction(@NotNull ProxySettings settings) {
        this.settings = settings;

        setName("Proxy...");
        setDescription("Configure proxy settings");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        // A new configurator is built on each invocation, over the same settings object.
        new ProxyConfigurator(settings).configure();
    }
}
