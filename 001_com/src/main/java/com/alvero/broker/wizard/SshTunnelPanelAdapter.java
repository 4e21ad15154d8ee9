/*
 * Wraps a SshTunnelPanel as a wizard step. Each untyped wizard call casts its config to Config and
 * passes it to a typed method. The skip check is where the panel is loaded from the config,
 * validate is where the panel saves into it, and subclasses decide which step comes next.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

/** Adapts {@link SshTunnelPanel} to {@link WizardStep}. */
public abstract class SshTunnelPanelAdapter implements WizardStep {
    @NotNull
    private final SshTunnelPanel panel;

    public SshTunnelPanelAdapter(@NotNull ServiceComponent context) {
        panel = new SshTunnelPanel(context);
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return panel.getComponent();
    }

    @Override
    public boolean isSkipped(@NotNull Object config) {
        // Loads the panel on every call and returns false, so this step is never skipped; a config
        // that is not a Config fails with ClassCastException.
        return load((Config)config);
    }

    @Override
    @Nullable
    public String validate(@NotNull Object config, @NotNull WizardPanel.Direction direction) {
        return validate((Config)config, direction);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isNextStep(@NotNull Object config, @NotNull WizardStep step) {
        return isNextStep((Config) config, (WizardStep<Config>) step);
    }

    /** Whether step comes after this one for the config (the wizard's isNextStep, typed). */
    public abstract boolean isNextStep(@NotNull Config config, @NotNull WizardStep<Config> step);

    public boolean load(@NotNull Config config) {
        panel.load(config);
        return false;
    }

    @Nullable
    public String validate(@NotNull Config config, @NotNull WizardPanel.Direction direction) {
        // Returns null when save succeeds and the ValidationException message otherwise; direction
        // is not used. The throw that never runs lets the compiler accept a catch of the checked
        // exception.
        try {
            // save() throws ValidationException without declaring it
            if (false) {
                throw (ValidationException) null;
            }
            panel.save(config);
            return null;
        } catch (ValidationException ex) {
            return ex.message;
        }
    }
}
