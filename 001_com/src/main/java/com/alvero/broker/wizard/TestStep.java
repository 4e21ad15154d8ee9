/*
 * Puts TestConnectionPanel into the wizard through AbstractWizardStep, whose hooks differ from the
 * WizardStep ones used by the other steps. isSkippable refreshes the panel with the Config and
 * never skips. checkTransition allows every move. validate calls the panel's save, which registers
 * the Config with the connection manager. A ValidationException becomes the returned message, and
 * null means success.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.AbstractWizardStep;
import com.alvero.ui.Wizard.Direction;

import javax.swing.JComponent;

public class TestStep extends AbstractWizardStep<Config> {
    @NotNull
    private final TestConnectionPanel testPanel;
    @NotNull
    private final ServiceComponent context;

    public TestStep(@NotNull ServiceComponent context) {
        this.context = context;
        testPanel = new TestConnectionPanel(context);
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return testPanel.getComponent();
    }

    @Override
    public boolean isSkippable(@NotNull Config data) {
        testPanel.load(data);
        return false;
    }

    @Override
    @Nullable
    public String checkTransition(@NotNull Config data, @NotNull Direction direction) {
        return null;
    }

    @Override
    @Nullable
    public String validate(@NotNull Config data) {
        try {
            testPanel.save(data);
            return null;
        } catch (ValidationException e) {
            return e.message;
        }
    }
}
