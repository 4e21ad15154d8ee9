/*
 * Lets the user build the comma-separated profiler startup option string either with checkboxes or
 * by typing, and keeps both views in step through the shared startupOptions model. A checkbox
 * click edits the model and rewrites the text field from it. A text change calls updateOptions,
 * which parses the field back into the model, checks it with the native validator, shows the
 * result in the status row and sets the checkboxes from the parsed options. The architecture
 * selector appears only when more than one architecture is supported.
 */
package com.alvero.ae.wizard;

import com.alvero.Natives;
import com.alvero.actions.HelpAction;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.appserver.FileUtils;
import com.alvero.appserver.ServerType;
import com.alvero.support.CpuArch;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DefaultIcons;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

class StartupOptionsPanel extends JPanel {

    /**
     * Supplies the error icon shown when validation fails.
     */
    @NotNull private final IconSet config;
    @NotNull private final JTextField optionsField;
    @NotNull private final RowPanel statusLabel;
    @NotNull private final CheckBoxPanel<StartupOption> optionGroup;


    /**
     * Null when only one architecture is supported; each use checks for null first.
     */
    @Nullable
    final RadioGroupPanel<CpuArch> jvmSelector;

    /**
     * Option model shared by the checkbox listener and the text field; the field text is parsed
     * into it on every edit.
     */
    @NotNull FileUtils startupOptions;
    @NotNull static final String defaultOptions;

    static {
        // The defaults turn threads and exceptions off and add a 10000 delay, so after the first
        // sync the Thread and Exception boxes start unchecked and Delay starts checked.
        var options = new FileUtils();
        options.addOption("threads=off");
        options.addOption("exceptions=disable");
        options.addOption("delay=10000");
        defaultOptions = options.toOptionString();
    }

    @NotNull private ServerType jvmArchitecture = ServerType.GENERIC;

    public StartupOptionsPanel(@NotNull IconSet config) {
        super(new GridBagLayout());
        this.config = config;
        startupOptions = new FileUtils(defaultOptions);
        // Grid row counter, advanced after each added row; the status row is last and so uses y
        // without incrementing it.
        var y = 0;

        var archs = CommandBuilder.getSupportedArchitectures();
        if (archs.length > 1) {
            jvmSelector = new RadioGroupPanel<>("JVM architecture");
            for (var arch : archs) {
                jvmSelector.addOption(arch.getName(), arch);
            }
            add(jvmSelector, new GridConstraints(0, y++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL,
                    new Insets(0, 0, DpiScale.scaleToCellWidth(1.5), 0)));
        } else {
            jvmSelector = null;
        }

        add(SwingUtils2.createMediumLabel("Profiler startup options"),
                new GridConstraints(0, y++, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 10, 0)));

        optionGroup = new CheckBoxPanel<>();

        var description = "Un-select this option to minimize profiling overhead.";
        optionGroup.addOption("High level profiling{H}", StartupOption.PROBES,
                "Profile JSP/Servlet, SQL and non-SQL database requests, JPA calls, I/O operations and more.",
                "Un-select this option for production Java servers to minimize profiling overhead.");
        optionGroup.addOption("Thread profiling{T}", StartupOption.THREAD_PROFILING,
                "Collect thread state and stack information.",
                description);
        optionGroup.addOption("Exception profiling{E}", StartupOption.EXCEPTIONS_PROFILING,
                "Enable exception events in the JVM and immediately start exception profiling.",
                description);
        optionGroup.addOption("Delay{D}", StartupOption.DELAY,
                "Postpone start of telemetry collection to ensure the server successfully starts with the profiler.");
        // Each box maps to one option. Delay adds or removes a delay= entry, while the other three
        // are inverted: checking the box removes its disabling option and unchecking adds it back.
        optionGroup.addActionListener(e -> {
            if (optionGroup.isChecked(StartupOption.DELAY)) {
                startupOptions.setOption("delay=10000");
            } else {
                // Removes any delay= entry, including a value typed by hand.
                startupOptions.removeOptionsStartingWith("delay=");
            }
            if (optionGroup.isChecked(StartupOption.EXCEPTIONS_PROFILING)) {
                startupOptions.removeOption("exceptions=disable");
            } else {
                startupOptions.addOption("exceptions=disable");
            }
            if (optionGroup.isChecked(StartupOption.THREAD_PROFILING)) {
                startupOptions.removeOption("threads=off");
            } else {
                startupOptions.addOption("threads=off");
            }
            if (optionGroup.isChecked(StartupOption.PROBES)) {
                startupOptions.removeOption("probe_disable=*");
            } else {
                startupOptions.addOption("probe_disable=*");
            }
            // Writes the model back into the field, where the text listener registered below
            // parses it again.
            resetOptionsText();
        });
        add(optionGroup, new GridConstraints(0, y++, 2, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE,
                new Insets(0, 0, 0, 0)));

        var optionLabel = new RowPanel();
        optionLabel.addTextLines("Comma-separated list of startup options. Add any additional ");
        optionLabel.addComponent(HelpAction.createHelpButton(ActionResources.startupOptions, null, "startup options"));
        optionLabel.addTextLines(" here:");
        add(optionLabel, new GridConstraints(0, y++, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE,
                new Insets(DpiScale.scaleToCellWidth(1.5), 0, 0, 0)));

        optionsField = SwingUtils2.createSizedTextField(5);
        add(optionsField, new GridConstraints(0, y++, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL,
                new Insets(DpiScale.scaleToCellWidth(0.5), 0, 0, 0)));
        // Every text change from here on re-syncs the model, the status row and the boxes.
        SwingUtils2.onTextChanged(optionsField, this::updateOptions);

        statusLabel = new RowPanel();
        add(statusLabel, new GridConstraints(0, y, 2, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE,
                new Insets(DpiScale.scaleToCellWidth(0.5), 0, 0, 0)));

        // The explicit updateOptions call sets the status row and checkbox states from the default
        // text when the panel is built.
        resetOptionsText();
        updateOptions();
    }

    /**
     * Treats the field text as the source of truth: the model is replaced from it first, and the
     * checkbox states are then derived from the model, so typing "threads=off" unchecks Thread
     * profiling.
     */
    void updateOptions() {
        var options = getOptionsText();
        startupOptions.replaceOptions(options);

        // The title reflects jvmArchitecture as of this call; setJvmArchitecture on its own does
        // not change it.
        if (jvmSelector != null) {
            var label = jvmArchitecture == ServerType.GENERIC
                    ? "Application's JVM architecture"
                    : jvmArchitecture.displayName + " JVM architecture";
            jvmSelector.title.setText(label);
        }

        statusLabel.clearAll();
        // An empty result means the options were accepted; otherwise the message is shown after
        // the error icon.
        var error = Natives.validateStartupOptions(options);
        if (!error.isEmpty()) {
            statusLabel.addIcon(config.errorIcon);
            statusLabel.addSpacerWidth(5);
            statusLabel.addTextLinesAndBreak("Invalid option: " + error);
        } else {
            statusLabel.addIcon(DefaultIcons.DEFAULT);
        }
        optionGroup.setChecked(StartupOption.DELAY, startupOptions.hasOption("delay="));
        optionGroup.setChecked(StartupOption.EXCEPTIONS_PROFILING, !startupOptions.hasOption("exceptions=disable"));
        optionGroup.setChecked(StartupOption.THREAD_PROFILING, !startupOptions.hasOption("threads=off"));
        // The probe box is disabled whenever the model reports a probe setting, while its checked
        // state still follows whether "probe_disable=*" is present.
        optionGroup.setOptionEnabled(StartupOption.PROBES, !startupOptions.hasProbeSetting());
        optionGroup.setChecked(StartupOption.PROBES, !startupOptions.hasOption("probe_disable=*"));

        // lay out the parent again since the status row changed
        var parent = (JComponent) statusLabel.getParent();
        // The cast holds because statusLabel was added directly to this panel.
        statusLabel.revalidate();
        parent.validate();
        parent.repaint();
    }

    /**
     * Trimmed field text, which is what gets parsed and validated.
     */
    final String getOptionsText() {
        return SwingUtils.getTrimmedText(optionsField);
    }

    void resetOptionsText() {
        optionsField.setText(startupOptions.toOptionString());
    }

    /**
     * Stores the architecture that the selector title shows after the next updateOptions run.
     */
    void setJvmArchitecture(@NotNull ServerType jvmArchitecture) {
        this.jvmArchitecture = jvmArchitecture;
    }

    /**
     * Keys that tie each checkbox to its handling in the listener and in updateOptions.
     */
    private enum StartupOption {
        DELAY,
        THREAD_PROFILING,
        EXCEPTIONS_PROFILING,
        PROBES,
    }
}
