/*
 * Wraps an AwsTunnelPanel as a wizard step. The panel is built from the ServiceComponent and
 * refreshed from the Config each time isSkipped is asked. validate writes the panel back to the
 * Config and returns the message of any ValidationException. The step is never skipped, and
 * validate ignores direction.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.Wizard.Direction;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

abstract class LicenseStep implements WizardStep<Config> {
    @NotNull
    private final AwsTunnelPanel page;

    public LicenseStep(@NotNull ServiceComponent env) {
        page = new AwsTunnelPanel(env);
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        JComponent el = page.getComponent();
        return el;
    }

    @Override
    public boolean isSkipped(@NotNull Config data) {
        page.load(data);
        return false;
    }

    @Override
    @Nullable
    public String validate(@NotNull Config data, @NotNull Direction direction) {
        try {
            page.save(data);
            return null;
        } catch (ValidationException e) {
            return e.message;
        }
    }
}
