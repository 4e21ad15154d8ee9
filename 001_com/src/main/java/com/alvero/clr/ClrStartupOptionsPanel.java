/*
 * Swing panel that edits a shared options holder through a CPU-mode combo box and three
 * checkboxes. refreshFromOptions copies the holder's entries into the controls, and applyOptions
 * writes the control state back. The web/SQL checkbox is the exception: it updates the holder as
 * soon as it is clicked. The advanced button first applies the controls, then opens
 * ProfilerOptionsDialog on the same holder; if the dialog is accepted, it replaces the holder's
 * content and refreshes. Callers need to call applyOptions before reading the holder, because the
 * combo box, allocation box and child-process box only reach it there.
 */
package com.alvero.clr;

import com.alvero.ui.TypedComboBox;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Anchor;
import com.alvero.ui.IconSet;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.appserver.FileUtils;

import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class ClrStartupOptionsPanel extends JPanel {
  /**
   * Also serves as the stored default for the startup-options setting in
   * DotNetProfilingController, and is what the revert action restores.
   */
  public static final @NotNull String defaultOptions = "alloc=heap_sampling,cpu=tracing,recursive";
  private static final int spacing = DpiScale.scale(1.0);
  /**
   * These label constants are both the combo items and the keys matched in refreshFromOptions and
   * applyOptions. applyOptions compares them by reference, so the combo must hold these exact
   * instances.
   */
  private static final @NotNull String NONE_LABEL = "None";
  private static final @NotNull String CPU_SAMPLING_LABEL = "CPU sampling";
  private static final @NotNull String CPU_TRACING_LABEL = "CPU tracing";

  /**
   * The holder is shared with the caller and with the advanced dialog, and this panel changes it
   * in place.
   */
  private final @NotNull FileUtils options;
  private final @NotNull TypedComboBox<String> profilerCombo;
  private final @NotNull JCheckBox allocCheck;
  private final @Nullable JCheckBox childProcessCheck;
  private final @NotNull JCheckBox webSqlCheck;

  public ClrStartupOptionsPanel(@NotNull FileUtils options, @NotNull IconSet iconSet) {
    super(new GridBagLayout());
    this.options = options;

    GridBuilder builder = new GridBuilder(1);
    builder.add(SwingUtils2.createMediumLabel("Profiler startup options"));
    {
      GridBuilder cpuBuilder = new GridBuilder(2);
      profilerCombo = SwingUtils2.createListModel(new String[]{NONE_LABEL, CPU_SAMPLING_LABEL, CPU_TRACING_LABEL});
      cpuBuilder.add(SwingUtils.createLabelFor("CPU profiling on startup: {C}", profilerCombo));
      cpuBuilder.add(profilerCombo);
      builder.add(cpuBuilder.build()).gap(spacing);
    }
    {
      allocCheck = SwingUtils.createCheckBox("Start with object allocation profiling{S}");
      builder.add(allocCheck).gap(spacing);
    }
    {
      GridBuilder webRequestsVBox = new GridBuilder(1);
      webSqlCheck = SwingUtils.createCheckBox("Profile Web and SQL requests, I/O operations{P}");
      // Unticking adds probe_disable=* at once and ticking removes it, without waiting for
      // applyOptions.
      webSqlCheck.addActionListener(e -> {
        if (webSqlCheck.isSelected()) {
          this.options.remove("probe_disable=*");
        } else {
          this.options.add("probe_disable=*");
        }
      });
      webRequestsVBox.add(webSqlCheck);
      builder.add(webRequestsVBox.build()).gap(spacing);
    }
    {
      childProcessCheck = SwingUtils.createCheckBox("Profile child .NET processes{d}");
      builder.add(childProcessCheck).gap(spacing);
    }
    {
      ActionButton advancedStartupOptionsButton = new ActionButton(
        "Advanced startup options...", null, "Specify advanced startup options",
        e -> {
          // Applying first lets the dialog start from the controls' current, not yet written,
          // state.
          applyOptions();
          ProfilerOptionsDialog optionsDialog = new ProfilerOptionsDialog(this.options, iconSet);
          // If the dialog is cancelled, the holder keeps what applyOptions just wrote, and the
          // controls stay as they are.
          if (!optionsDialog.findHandle("Startup Options").isAccepted()) {
            return;
          }
          // reset replaces the holder's whole content with the dialog's string, and the refresh
          // then brings the controls in line with it.
          this.options.reset(optionsDialog.getOptions().asString());
          refreshFromOptions();
        }
      );
      builder.add(new RowPanel().with(advancedStartupOptionsButton)).gap(spacing);
    }
    builder.fillRemaining();
    // Weight 1.0 with NORTHWEST and Fill.NONE keeps the built column pinned to the top-left
    // instead of stretched.
    add(builder.build(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.NONE));
    // Runs once every control exists so the panel opens showing the holder's current entries.
    refreshFromOptions();
  }

  private void refreshFromOptions() {
    // Sampling is tested first, so a holder containing both cpu=sampling and cpu=tracing shows CPU
    // sampling; a holder with neither shows None.
    if (options.contains("cpu=sampling")) {
      profilerCombo.setSelectedItem(CPU_SAMPLING_LABEL);
    } else if (options.contains("cpu=tracing")) {
      profilerCombo.setSelectedItem(CPU_TRACING_LABEL);
    } else {
      profilerCombo.setSelectedItem(NONE_LABEL);
    }
    boolean allocation = options.contains("alloc=heap_sampling");
    allocCheck.setSelected(allocation);
    // With explicit probes the checkbox is only disabled and its ticked state is left unchanged.
    if (options.hasExplicitProbes()) {
      webSqlCheck.setEnabled(false);
    } else {
      webSqlCheck.setEnabled(true);
      webSqlCheck.setSelected(!options.contains("probe_disable=*"));
    }
    if (childProcessCheck != null) {
      childProcessCheck.setSelected(options.isRecursive());
    }
  }

  public void applyOptions() {
    // Both CPU entries are removed before the chosen one is added, so at most one remains. For
    // example, "cpu=tracing,recursive" with Sampling selected becomes a holder with cpu=sampling
    // and recursive; with None it keeps only recursive.
    options.remove("cpu=tracing");
    options.remove("cpu=sampling");
    if (profilerCombo.getSelectedItem() == CPU_SAMPLING_LABEL) {
      options.add("cpu=sampling");
    } else if (profilerCombo.getSelectedItem() == CPU_TRACING_LABEL) {
      // disable_tracing is dropped only when tracing is chosen, so a sampling or None choice keeps
      // it.
      options.remove("disable_tracing");
      options.add("cpu=tracing");
    }
    if (allocCheck.isSelected()) {
      // disable_alloc is dropped only when allocation profiling is turned on.
      options.remove("disable_alloc");
      options.add("alloc=heap_sampling");
    } else {
      options.remove("alloc=heap_sampling");
    }
    // recursive is always removed and then added back only when the child-process box exists and
    // is ticked.
    options.remove("recursive");
    if (childProcessCheck != null && childProcessCheck.isSelected()) {
      options.add("recursive");
    }
  }

  public @NotNull AppAction createRevertAction() {
    return new AppAction() {
      {
        setName("Revert to Default Startup Options");
        setOwnSized(true);
      }

      @Override
      public void perform(@NotNull ActionContext ctx) {
        // The whole holder is replaced by defaultOptions, so any advanced entries are lost; the
        // refresh then shows CPU tracing and ticks allocation.
        options.reset(defaultOptions);
        refreshFromOptions();
      }
    };
  }
}
