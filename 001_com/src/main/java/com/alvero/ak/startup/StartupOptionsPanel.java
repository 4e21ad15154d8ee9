/*
 * Panel for editing the agent startup options string, with check boxes for four common options
 * kept in step with a free-text field. A check-box change edits startupOptions and writes the
 * joined string into the field. A field edit goes through refresh, which re-parses the text,
 * validates it natively, shows any error and sets the boxes from what the text holds. An
 * architecture chooser appears only when more than one architecture exists, and setJvmArchitecture
 * feeds its label.
 */
package com.alvero.ak.startup;

import com.alvero.Natives;
import com.alvero.actions.HelpAction;
import com.alvero.appserver.AgentOptions;
import com.alvero.appserver.ServerType;
import com.alvero.launcher.CommandLineBuilder;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Icons;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.AgentSettings;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StartupOptionsPanel extends JPanel {

  private static enum ProfilingOption {
    DELAY,
    THREAD_PROFILING,
    EXCEPTIONS_PROFILING,
    PROBES;
  }

  @NotNull private final IconSet theme;
  @NotNull private final JTextField optionsField;
  @NotNull private final ReportBuilder messagePanel;
  @NotNull private final OptionGroup<ProfilingOption> optionsBox;
  /**
   * Null when only one architecture exists, and refresh then skips the label update.
   */
  @Nullable final LabeledCombo<AgentSettings> architectureBox;
  @NotNull AgentOptions startupOptions;
  /**
   * Defaults turn thread and exception profiling off and delay telemetry, so the boxes start with
   * Delay checked, Thread and Exception unchecked, and High level checked because probe_disable=*
   * is absent.
   */
  @NotNull static final String defaultOptions;
  @NotNull private ServerType jvmArch = ServerType.GENERIC;

  static {
    final AgentOptions options = new AgentOptions();
    options.addOption("threads=off");
    options.addOption("exceptions=disable");
    options.addOption("delay=10000");
    defaultOptions = options.joinOptions();
  }

  public StartupOptionsPanel(@NotNull IconSet theme) {
    super(new GridBagLayout());
    this.theme = theme;
    startupOptions = new AgentOptions(defaultOptions);
    // Grid row counter: each added row takes the next index, so the chooser's presence shifts
    // every later row down by one.
    int row = 0;
    final AgentSettings[] architectures = CommandLineBuilder.getArchitectures();
    if (architectures.length > 1) {
      architectureBox = new LabeledCombo<>("JVM architecture");
      for (AgentSettings settings : architectures) {
        architectureBox.addItem(settings.getName(), settings);
      }
      add(architectureBox,
          new GridConstraints(0, row++, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL,
              new Insets(0, 0, Dimens.scale(1.5), 0)));
    } else {
      architectureBox = null;
    }

    add(SwingUtils.createCaptionLabel("Profiler startup options"),
        new GridConstraints(0, row++, 2, 1, 1, 0, Position.WEST, Fill.NONE,
            new Insets(0, 0, 10, 0)));
    optionsBox = new OptionGroup<>();
    final String tip = "Un-select this option to minimize profiling overhead.";

    optionsBox.add("High level profiling{H}", ProfilingOption.PROBES,
        "Profile JSP/Servlet, SQL and non-SQL database requests, JPA calls, I/O operations and more.",
        "Un-select this option for production Java servers to minimize profiling overhead.");
    optionsBox.add("Thread profiling{T}", ProfilingOption.THREAD_PROFILING,
        "Collect thread state and stack information.", tip);
    optionsBox.add("Exception profiling{E}", ProfilingOption.EXCEPTIONS_PROFILING,
        "Enable exception events in the JVM and immediately start exception profiling.", tip);
    optionsBox.add("Delay{D}", ProfilingOption.DELAY,
        "Postpone start of telemetry collection to ensure the server successfully starts with the profiler.");
    // Mirror the check boxes into the option string and refresh the text field
    optionsBox.addActionListener(event -> {
      // Delay is the one option with a value; unchecking removes every delay= entry, including a
      // custom delay typed in the field.
      if (optionsBox.isSelected(ProfilingOption.DELAY)) {
        startupOptions.putOption("delay=10000");
      } else {
        startupOptions.removeOptionsWithPrefix("delay=");
      }
      if (optionsBox.isSelected(ProfilingOption.EXCEPTIONS_PROFILING)) {
        // The other three boxes map to disabling flags: checked removes the flag and unchecked
        // adds it back.
        startupOptions.removeOption("exceptions=disable");
      } else {
        startupOptions.addOption("exceptions=disable");
      }
      if (optionsBox.isSelected(ProfilingOption.THREAD_PROFILING)) {
        startupOptions.removeOption("threads=off");
      } else {
        startupOptions.addOption("threads=off");
      }
      if (optionsBox.isSelected(ProfilingOption.PROBES)) {
        startupOptions.removeOption("probe_disable=*");
      } else {
        startupOptions.addOption("probe_disable=*");
      }
      // refresh parses the field rather than startupOptions, so this write into the field is what
      // carries check-box changes forward.
      resetOptions();
    });
    add(optionsBox, new GridConstraints(0, row++, 2, 1, 0, 0, Position.WEST, Fill.NONE,
        new Insets(0, 0, 0, 0)));

    final ReportBuilder note = new ReportBuilder();
    note.addText("Comma-separated list of startup options. Add any additional ");
    note.addComponent(HelpAction.createHelpButton(ActionKind.STARTUP_OPTIONS, null, "startup options"));
    note.addText(" here:");
    add(note, new GridConstraints(0, row++, 1, 1, 0, 0, Position.WEST, Fill.NONE,
        new Insets(Dimens.scale(1.5), 0, 0, 0)));

    optionsField = SwingUtils.createTextField(5);
    add(optionsField, new GridConstraints(0, row++, 2, 1, 1, 0, Position.WEST, Fill.HORIZONTAL,
        new Insets(Dimens.scale(0.5), 0, 0, 0)));
    // Every text change re-parses the field, so typed options update the check boxes and the error
    // line right away.
    SwingUtils.onTextChanged(optionsField, this::refresh);

    messagePanel = new ReportBuilder();
    add(messagePanel, new GridConstraints(0, row, 2, 1, 0, 0, Position.WEST, Fill.NONE,
        new Insets(Dimens.scale(0.5), 0, 0, 0)));

    resetOptions();
    refresh();
  }

  void refresh() {
    final String text = getOptionsText();
    // The field text replaces startupOptions, so anything not in the field is gone after this
    // call.
    startupOptions.replaceOptions(text);

    if (architectureBox != null) {
      final String archLabel =
          jvmArch == ServerType.GENERIC
              ? "Application's JVM architecture"
              : jvmArch.displayName + " JVM architecture";
      architectureBox.label.setText(archLabel);
    }

    messagePanel.clear();
    // A non-empty result is shown after "Invalid option: " with the error icon; an empty result
    // means the text passed.
    final String error = Natives.validateStartupOptions(text);
    if (!error.isEmpty()) {
      messagePanel.setIcon(theme.errorIcon);
      messagePanel.addGap(5);
      messagePanel.addMessage("Invalid option: " + error);
    } else {
      messagePanel.setIcon(Icons.emptyIcon);
    }

    // Delay counts as on for any delay= value, not only the default 10000.
    optionsBox.setSelected(ProfilingOption.DELAY, startupOptions.hasOption("delay="));
    optionsBox.setSelected(
        ProfilingOption.EXCEPTIONS_PROFILING, !startupOptions.hasOption("exceptions=disable"));
    optionsBox.setSelected(
        ProfilingOption.THREAD_PROFILING, !startupOptions.hasOption("threads=off"));
    // High level profiling is disabled when startupOptions reports a probe option, while its
    // checked state still follows probe_disable=* alone.
    optionsBox.setEnabled(ProfilingOption.PROBES, !startupOptions.hasProbeOption());
    optionsBox.setSelected(ProfilingOption.PROBES, !startupOptions.hasOption("probe_disable=*"));

    // The parent is this panel, so refresh must not run before messagePanel is added; revalidate,
    // validate and repaint then show the changed message at once.
    final JComponent parent = (JComponent) messagePanel.getParent();
    messagePanel.revalidate();
    parent.validate();
    parent.repaint();
  }

  final String getOptionsText() {
    return ComponentUtils.getTrimmedText(optionsField);
  }

  void resetOptions() {
    optionsField.setText(startupOptions.joinOptions());
  }

  void setJvmArchitecture(@NotNull ServerType jvmArch) {
    // Only stores the value; the chooser label changes on the next refresh.
    this.jvmArch = jvmArch;
  }
}
