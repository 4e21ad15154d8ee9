/*
 * Adapts ConnectionSettingsPanel to the wizard step interface. isSkipped refreshes the panel from
 * the Config before the page appears and never skips. validate saves the panel into the Config and
 * returns the ValidationException message, or null on success.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.ui.Wizard.Direction;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

abstract class ConnectionSettingsStep implements WizardStep<Config> {
    @NotNull
    private final ConnectionSettingsPanel settingsPanel = new ConnectionSettingsPanel();

    @Override
    @NotNull
    public JComponent getComponent() {
        return settingsPanel.getComponent();
    }

    @Override
    public boolean isSkipped(@NotNull Config data) {
        settingsPanel.load(data);
        return false;
    }

    @Override
    @Nullable
    public String validate(@NotNull Config data, @NotNull Direction direction) {
        try {
            settingsPanel.save(data);
            return null;
        } catch (ValidationException e) {
            return e.message;
        }
    }
}
