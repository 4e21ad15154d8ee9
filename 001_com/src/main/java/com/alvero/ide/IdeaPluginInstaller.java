/*
 * Installs the plugin for the IDEA product. It names the product and the chooser directory kind,
 * and builds its install task by passing collectPluginDirs the bundled plugin jar, two product
 * codes and a list of edition-and-release names.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.tools.CommandLineBuilder;
import com.alvero.ui.FileDialogChooser;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IdeaPluginInstaller extends PluginInstaller {
  public IdeaPluginInstaller(@NotNull AppComponent2 context) {
    super(context);
  }

  @NotNull
  @Override
  IdeType getProduct() {
    return IdeType.IDEA;
  }

  @NotNull
  @Override
  FileDialogChooser.ChooserDirectory getDirectoryKind() {
    return FileDialogChooser.ChooserDirectory.IDEA_PLUGIN_DIR;
  }

  @NotNull
  public Runnable buildInstallTask(@Nullable File ideDir) {
    return collectPluginDirs(
        ideDir,
        CommandLineBuilder.resolve("lib/idea-plugin/alvero-for-idea.jar"),
        new String[] {"IDEA-C", "IDEA-U"},
        "IdeaIC2020.3",
        "IntelliJIdea2020.3",
        "IdeaIC2021.1",
        "IntelliJIdea2021.1",
        "IdeaIC2021.2",
        "IntelliJIdea2021.2",
        "IdeaIC2021.3",
        "IntelliJIdea2021.3",
        "IdeaIC2022.1",
        "IntelliJIdea2022.1",
        "IdeaIC2022.2",
        "IntelliJIdea2022.2",
        "IdeaIC2022.3",
        "IntelliJIdea2022.3",
        "IdeaIC2023.1",
        "IntelliJIdea2023.1",
        "IdeaIC2023.2",
        "IntelliJIdea2023.2",
        "IdeaIC2023.3",
        "IntelliJIdea2023.3",
        "IdeaIC2024.1",
        "IntelliJIdea2024.1",
        "IdeaIC2024.2",
        "IntelliJIdea2024.2"
    );
  }

  @NotNull
  @Override
  public Runnable installFor(@Nullable Object ideDir) {
    return buildInstallTask((File) ideDir);
  }
}
