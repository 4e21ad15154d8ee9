/*
 * Wizard step that shows the startup options panel at the top, with an empty label below it taking
 * the leftover height. Each time the wizard asks whether to skip it, the page reloads from the
 * state: it reads the script generator placed in state.config by the earlier server type step,
 * sets the JVM architecture from its server type, then resets and refreshes the options. On
 * validate it copies the chosen architecture into the generator, checks the joined option string
 * natively, and stores the options in the generator.
 */
package com.alvero.ak.startup;

import com.alvero.Natives;
import com.alvero.appserver.AgentOptions;
import com.alvero.appserver.ScriptGenerator;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.util2.AgentSettings;
import com.alvero.util2.Checks;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.ui.Fill.BOTH;
import static com.alvero.ui.Position.NORTHWEST;

abstract class OptionsPage implements WizardStep<JeeWizardState> {

    @NotNull
    private final JPanel contentPanel;

    @NotNull
    private final StartupOptionsPanel options;

    OptionsPage(@NotNull IconSet iconSet) {
        contentPanel = new JPanel(new GridBagLayout());
        options = new StartupOptionsPanel(iconSet);

        // put the panel on top of the wizard
        contentPanel.add(options, new GridConstraints(
                0, 5, 1, 1, 1.0, 0,
                NORTHWEST, BOTH,
                new Insets(0, 0, 3, 0)));

        // fill the blank space below
        contentPanel.add(new JLabel(""), new GridConstraints(
                0, 6, 1, 1, 1.0, 1.0,
                NORTHWEST, BOTH,
                new Insets(0, 0, 3, 0)));
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return contentPanel;
    }

    @Override
    public boolean shouldSkip(@NotNull JeeWizardState state) {
        // Delegating to loadFrom reloads the panel on every visit, and because loadFrom returns
        // false this page is never skipped.
        return loadFrom(state);
    }

    public boolean loadFrom(@NotNull JeeWizardState state) {
        ScriptGenerator script = state.config;
        if (script == null) {
            Checks.fail();
        }
        options.setJvmArchitecture(script.getServerType());

        options.resetOptions();
        options.refresh();

        return false;
    }

    @Nullable
    @Override
    public String validate(@NotNull JeeWizardState state, @NotNull Wizard.Direction direction) {
        ScriptGenerator config = state.config;
        if (config == null) {
            Checks.fail();
        }

        // the architecture selector is not always present
        if (options.architectureBox != null) {
            AgentSettings settings = options.architectureBox.getSelectedValue();
            // No selection blocks the step with this message, so config.settings is written only
            // with a real choice.
            if (settings == null) {
                return "Select JVM architecture";
            }
            config.settings = settings;
        }

        AgentOptions ops = options.startupOptions;
        String msg = Natives.validateStartupOptions(ops.joinOptions());
        // An empty message means the joined options passed the native check; any other text is
        // shown after "Invalid option: ".
        if (!msg.isEmpty()) {
            return "Invalid option: " + msg;
        }

        // Reached only after the check passed, so the generator never receives options that were
        // rejected.
        config.setAgentOptions(ops);

        return null;
    }
}
