/*
 * Wraps ProxySettingsPanel as a wizard step that is never skipped. isSkipped reloads the panel
 * from the Config before display, and validate saves the panel back, returning the
 * ValidationException message or null. Moving backward saves too, so a selected global mode clears
 * the stored proxy settings either way.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.ui.Wizard.Direction;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

abstract class ProxySettingsStep implements WizardStep<Config> {
    @NotNull
    private final ProxySettingsPanel proxyPanel = new ProxySettingsPanel();

    @Override
    @NotNull
    public JComponent getComponent() {
        return proxyPanel.getComponent();
    }

    @Override
    public boolean isSkipped(@NotNull Config data) {
        proxyPanel.load(data);
        return false;
    }

    @Override
    @Nullable
    public String validate(@NotNull Config data, @NotNull Direction direction) {
        try {
            proxyPanel.save(data);
            return null;
        } catch (ValidationException e) {
            return e.message;
        }
    }
}
