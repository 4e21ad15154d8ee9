/*
 * IntelliJ IDEA variant of the JetBrains plugin installer: it names the IDE type and the directory
 * chooser mode, and builds its install task by passing the base class's installPlugins the bundled
 * plugin jar, two product codes and a list of configuration directory names. createRunnable simply
 * delegates to createInstallRunnable.
 */
package com.alvero.installer;

import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.FileChooserDialog;

import java.io.File;

final class IdeaInstaller extends AbstractJetBrainsInstaller {
  public IdeaInstaller(@NotNull ServiceComponent context) {
    super(context);
  }

  @Override
  @NotNull
  IdeType getIde() {
    return IdeType.IDEA;
  }

  @Override
  @NotNull
  FileChooserDialog.ChooserMode getInstallDirKind() {
    return FileChooserDialog.ChooserMode.IDEA_PLUGIN_DIR;
  }

  @NotNull
  public Runnable createInstallRunnable(@Nullable2 File dir) {
    // The name list pairs an IdeaIC and an IntelliJIdea name per release through 2025.2, while
    // 2025.3 and later list only IntelliJIdea names; supporting another release means appending
    // its name here.
    return installPlugins(
        dir,
        CommandBuilder.resolveInstallationFile("lib/idea-plugin/alvero-for-idea.jar"),
        new String[] {"IDEA-C", "IDEA-U"},
        "IdeaIC2023.1", "IntelliJIdea2023.1",
        "IdeaIC2023.2", "IntelliJIdea2023.2",
        "IdeaIC2023.3", "IntelliJIdea2023.3",
        "IdeaIC2024.1", "IntelliJIdea2024.1",
        "IdeaIC2024.2", "IntelliJIdea2024.2",
        "IdeaIC2024.3", "IntelliJIdea2024.3",
        "IdeaIC2025.1", "IntelliJIdea2025.1",
        "IdeaIC2025.2", "IntelliJIdea2025.2",
        "IntelliJIdea2025.3",
        "IntelliJIdea2026.1",
        "IntelliJIdea2026.2"
    );
  }

  @Override
  @NotNull
  public Runnable createRunnable(@Nullable2 File dir) {
    return createInstallRunnable(dir);
  }
}
