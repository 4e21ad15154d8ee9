/*
 * Adapts SshTunnelPanel to a wizard step. applySettings loads the profile into the panel, and
 * validate saves the panel back into the profile. A ValidationException becomes the returned error
 * text, and success returns null.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.di.AppComponent2;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SshTunnelPanelWrapper implements WizardStep<ConnectionProfile> {

    @NotNull
    private final SshTunnelPanel panel;

    public SshTunnelPanelWrapper(@NotNull AppComponent2 context) {
        panel = new SshTunnelPanel(context);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return panel.getComponent();
    }

    @Override
    public boolean applySettings(@NotNull ConnectionProfile settings) {
        panel.load(settings);
        return false;
    }

    @Override
    public @Nullable String validate(@NotNull ConnectionProfile object, Wizard.@NotNull Direction direction) {
        try {
            // Saving doubles as validation, and direction is not consulted, so the profile is
            // written on every successful validate.
            panel.save(object);
        } catch (ValidationException ex) {
            return ex.message;
        }
        return null;
    }
}
