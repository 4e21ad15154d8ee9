/*
 * Wizard step that sets the JVM architecture and startup options of the profile already chosen for
 * the launch target. applyTarget loads the profile's server type into the options panel and resets
 * its option text. validateTarget checks the architecture choice and the option string, then
 * writes both back into target.profile. target.profile must be set before either method is called.
 */
package com.alvero.ae.wizard;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.appserver.ConfigProfile;
import com.alvero.appserver.FileUtils;
import com.alvero.support.CpuArch;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class LaunchOptionsPage implements LaunchStep {
  private final @NotNull JPanel panel;
  private final @NotNull StartupOptionsPanel options;

  /**
   * The options panel sits in grid row 5 and the filler label in row 6; only the filler has
   * vertical weight 1.0, so it takes all the spare height.
   */
  LaunchOptionsPage(@NotNull IconSet iconSet) {
    panel = new JPanel(new GridBagLayout());

    options = new StartupOptionsPanel(iconSet);
    panel.add(options, new GridConstraints(0, 5, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));

    /* Let the nested panels' content be top-aligned, so fill the rest of the space */
    JLabel filler = new JLabel("");
    panel.add(filler, new GridConstraints(0, 6, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean applyTarget(@NotNull LaunchTarget target) {
    ConfigProfile profile = Preconditions2.requireNonNull(target.profile);
    options.setJvmArchitecture(profile.getServerType());
    options.resetOptionsText();
    options.updateOptions();

    // Always returns false, whereas ServerSelectionPage returns true only when its detail panel
    // has no options.
    return false;
  }

  @Override
  public @Nullable String validateTarget(@NotNull LaunchTarget target, @NotNull WizardPanel.Direction direction) {
    ConfigProfile profile = Preconditions2.requireNonNull(target.profile);

    if (options.jvmSelector != null) {
      final CpuArch arch = options.jvmSelector.getSelectedValue();
      if (arch == null) {
        return "Select JVM architecture";
      }

      // The architecture is stored in the profile before the options are checked, so it stays
      // stored even if the option check below fails.
      profile.settings = arch;
    }

    FileUtils files = options.startupOptions;

    // A non-empty result names the rejected option and is reported; the options reach the profile
    // only once the check passes.
    String invalidOptions = Natives.validateStartupOptions(files.toOptionString());
    if (!invalidOptions.isEmpty()) {
      return "Invalid option: " + invalidOptions;
    }

    profile.setOptions(files);
    return null;
  }
}
