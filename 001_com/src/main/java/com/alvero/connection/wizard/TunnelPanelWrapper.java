/*
 * Wraps RemoteJavaOptions as a wizard step and also acts as its Accumulator. The panel is created
 * with this object, and getSettings returns the profile most recently passed to applySettings, or
 * null before the first call. validate saves the panel into the given profile and reports a
 * ValidationException message as the error text.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.di.AppComponent2;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.ak.apps.RemoteJavaOptions;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TunnelPanelWrapper implements WizardStep<ConnectionProfile>, Accumulator<ConnectionProfile> {

    @NotNull
    private final RemoteJavaOptions panel;
    @Nullable
    private ConnectionProfile settings;

    public TunnelPanelWrapper(@NotNull AppComponent2 registry) {
        this.panel = RemoteJavaOptions.create(registry, this);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return panel.getComponent();
    }

    @Override
    public boolean applySettings(@NotNull ConnectionProfile settings) {
        // Stored before load, so getSettings already returns this profile if the panel asks for it
        // while loading.
        this.settings = settings;

        panel.load(settings);

        return false;
    }

    @Override
    public @Nullable String validate(@NotNull ConnectionProfile object, Wizard.@NotNull Direction direction) {
        try {
            // The direction argument is not consulted; any completed save counts as success and
            // returns null.
            panel.save(object);
        } catch (ValidationException ex) {
            return ex.message;
        }
        return null;
    }

    @Override
    public @Nullable ConnectionProfile getSettings() {
        return settings;
    }
}
