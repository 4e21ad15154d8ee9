/*
 * Edits an AgentOptions object through a small set of Swing controls. syncControlsFromSettings
 * copies the options into the controls. applyControlsToSettings writes the mode combo, allocation
 * box and child-process box back. The Web and SQL box is the only control that changes the options
 * straight from its own listener. The advanced-options dialog and the revert action both replace
 * the whole option set and then resync the controls.
 */
package com.alvero.clr;

import com.alvero.appserver.AgentOptions;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StartupOptionsPanel2 extends JPanel {
  @NotNull
  public static final String DEFAULT_STARTUP_OPTIONS = "alloc_each=10,alloc_size_limit=4096,tracing,recursive";

  private static final int GAP = Dimens.scale(1.0);

  private static final @NotNull String NONE_LABEL = "None";
  private static final @NotNull String CPU_SAMPLING_LABEL = "CPU sampling";
  private static final @NotNull String CPU_TRACING_LABEL = "CPU tracing";

  private final @NotNull AgentOptions settings;

  private final @NotNull ItemComboBox<String> startupModeCombo;
  private final @NotNull JCheckBox allocationCheckBox;
  private final @Nullable JCheckBox childProcessCheckBox;
  private final @NotNull JCheckBox webSqlCheckBox;

  public StartupOptionsPanel2(final @NotNull AgentOptions settings, final @NotNull IconSet iconSet) {
    super(new GridBagLayout());
    this.settings = settings;

    final GridBuilder result = new GridBuilder(1);
    result.add(SwingUtils.createTitle("Profiler startup options"));

    // Startup mode
    final GridBuilder modeGrid = new GridBuilder(2);
    startupModeCombo = SwingUtils.createComboBox(new String[]{NONE_LABEL, CPU_SAMPLING_LABEL, CPU_TRACING_LABEL});

    modeGrid.add(ComponentUtils.createLabelFor("CPU profiling on startup: {C}", startupModeCombo));
    modeGrid.add(startupModeCombo);
    result.add(modeGrid.getPanel()).gap(GAP);

    // Allocation
    allocationCheckBox = ComponentUtils.createCheckBox("Start with object allocation profiling{S}");
    result.add(allocationCheckBox).gap(GAP);

    // Web & SQL
    final GridBuilder webSqlGrid = new GridBuilder(1);
    webSqlCheckBox = ComponentUtils.createCheckBox("Profile Web and SQL requests, I/O operations{P}");
    // Applied at once: unchecking adds probe_disable=*, and checking removes it.
    webSqlCheckBox.addActionListener(e -> {
      if (webSqlCheckBox.isSelected()) {
        settings.removeOption("probe_disable=*");
      }
      else {
        settings.addOption("probe_disable=*");
      }
    });
    webSqlGrid.add(webSqlCheckBox);
    result.add(webSqlGrid.getPanel()).gap(GAP);

    childProcessCheckBox = ComponentUtils.createCheckBox("Profile child .NET processes{d}");
    result.add(childProcessCheckBox).gap(GAP);

    // Button
    final ActionButton button = new ActionButton(
        "Advanced startup options...",
        null, "Specify advanced startup options",
        e -> {
          applyControlsToSettings();

          final StartupOptionsPanel panel = new StartupOptionsPanel(settings, iconSet);
          if (!panel.showDialog("Startup Options").isConfirmed()) {
            return;
          }
          settings.replaceOptions(panel.getOptions().joinOptions());
          syncControlsFromSettings();
        }
    );

    result.add(new ReportBuilder().addButton(button)).gap(GAP);
    result.addFiller();

    // The panel stays at the top left at its preferred size, while the weights hand it all spare
    // space.
    add(result.getPanel(), new GridConstraints(
        0, 0, 1, 1,
        1.0, 1.0,
        Position.NORTHWEST,
        Fill.NONE));
    syncControlsFromSettings();
  }

  private void syncControlsFromSettings() {
    // Sampling is checked before tracing, so when both options are present the combo shows CPU
    // sampling.
    if (settings.hasOption("sampling")) {
      startupModeCombo.setSelectedItem(CPU_SAMPLING_LABEL);
    }
    else if (settings.hasOption("tracing")) {
      startupModeCombo.setSelectedItem(CPU_TRACING_LABEL);
    }
    else {
      startupModeCombo.setSelectedItem(NONE_LABEL);
    }

    // The defaults alloc_each=10 and alloc_size_limit=4096 tick the box. It stays unticked only
    // when the alloc_each value is negative and the size limit is zero.
    boolean alloc = settings.getAllocEach() >= 0 || settings.getAllocSizeLimit() != 0;
    allocationCheckBox.setSelected(alloc);

    // When an explicit probe option exists, the box is disabled and its checked state is left as
    // it was.
    if (settings.hasProbeOption()) {
      webSqlCheckBox.setEnabled(false);
    }
    else {
      webSqlCheckBox.setEnabled(true);
      webSqlCheckBox.setSelected(!settings.hasOption("probe_disable=*"));
    }

    if (childProcessCheckBox != null) {
      childProcessCheckBox.setSelected(settings.isRecursive());
    }
  }

  public void applyControlsToSettings() {
    // Both mode options are removed first, so choosing None leaves neither. Choosing tracing also
    // drops disable_tracing.
    settings.removeOption("tracing");
    settings.removeOption("sampling");
    // Identity comparison works because the combo was filled with these same label constants.
    if (startupModeCombo.getSelectedItem() == CPU_SAMPLING_LABEL) {
      settings.addOption("sampling");
    }
    else if (startupModeCombo.getSelectedItem() == CPU_TRACING_LABEL) {
      settings.removeOption("disable_tracing");
      settings.addOption("tracing");
    }

    if (allocationCheckBox.isSelected()) {
      // Checking the box puts back the fixed values 10 and 4096, replacing any custom allocation
      // values. Unchecking removes both options.
      settings.removeOptionsWithPrefix("disable_alloc");
      settings.putOption("alloc_each=10");
      settings.putOption("alloc_size_limit=4096");
    }
    else {
      settings.removeOptionsWithPrefix("alloc_each=");
      settings.removeOptionsWithPrefix("alloc_size_limit=");
    }

    settings.removeOption("recursive");
    if (childProcessCheckBox != null && childProcessCheckBox.isSelected()) {
      settings.addOption("recursive");
    }
  }

  public @NotNull MenuAction createRevertToDefaultAction() {
    return new MenuAction() {

      {
        setText("Revert to Default Startup Options");
        setOwnSized(true);
      }

      // Replaces the entire option set, including advanced options, with the defaults and then
      // refreshes the controls.
      @Override
      public void performAction(final @NotNull ActionContext context) {
        settings.replaceOptions(DEFAULT_STARTUP_OPTIONS);
        syncControlsFromSettings();
      }
    };
  }


}
