/*
 * Installer variant that fixes the IDE type and the install-directory chooser mode, and builds a
 * runnable that installs the plugin jar bundled with the installation. createRunnable is the entry
 * point; it forwards its argument as the target directory.
 */
package com.alvero.installer;

import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.FileChooserDialog;

import java.io.File;

final class RiderOpenInIdeAction extends AbstractJetBrainsInstaller {

  public RiderOpenInIdeAction(@NotNull ServiceComponent session) {
    super(session);
  }

  @Override
  @NotNull
  IdeType getIde() {
    IdeType ide = IdeType.RIDER;
    return ide;
  }

  @Override
  @NotNull
  FileChooserDialog.ChooserMode getInstallDirKind() {
    FileChooserDialog.ChooserMode chooserMode = FileChooserDialog.ChooserMode.RIDER_PLUGIN_DIR;
    return chooserMode;
  }

  @NotNull
  public Runnable buildRiderPlugin(@Nullable2 File eap) {
    // installPlugins receives the optional directory, the jar resolved from the installation, a
    // one-element name array and the list of build labels; the superclass defines how each is
    // used.
    Runnable installPlugins = installPlugins(eap, CommandBuilder.resolveInstallationFile("lib/rider-plugin/sampleprof-for-rider.jar"), new String[]{"Rider"}, "Rider2023.1", "Rider2023.2", "Rider2023.3", "Rider2024.1", "Rider2024.2", "Rider2024.3", "Rider2025.1", "Rider2025.2", "Rider2025.3", "Rider2026.1");
    return installPlugins;
  }

  @Override
  @NotNull
  public Runnable createRunnable(@Nullable2 Object param) {
    // A null param passes through as a null directory; a non-null value that is not a File throws
    // ClassCastException at this cast.
    Runnable buildRiderPlugin = buildRiderPlugin((File) param);
    return buildRiderPlugin;
  }
}
