/*
 * Base for steps whose choice is an IDE installation directory. Subclasses supply the example
 * path, the executable names (at least one, which IdeDirectoryPanel checks) and the chooser
 * factory, and the panel returns the validated File.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.ui.FileDialogChooser;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public abstract class IdeDirectoryStep extends Accumulator</*IDE directory*/File> {

  public IdeDirectoryStep(@NotNull AppComponent2 appComponent) {
    super(appComponent);
  }

  @NotNull
  abstract String getExamplePath();

  @NotNull
  abstract String[] getExecutableNames();

  @NotNull
  abstract FileDialogChooser.ChooserDirectory getChooserFactory();

  @Override
  @NotNull
  public ChoicePanel<File> createPanel() {
    return new IdeDirectoryPanel(this);
  }
}
