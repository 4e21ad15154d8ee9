/*
 * Wizard page for adding an existing repository from a local directory. validate never objects;
 * the real checks live in getBlockReason. That method rejects an empty path, then a missing path,
 * a path that is not a directory, or a directory without metadata. Once all checks pass, it builds
 * a LocalRepository, registers it with the monitor and stores it in the shared config.
 */
package com.alvero.youmonitor.repository.wizard;

import com.alvero.SystemInfo;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GuardedStep;
import com.alvero.ui.PathField;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.youmonitor.build.RepositoryChooserFactory;
import com.alvero.youmonitor.i.repository.LocalRepository;
import com.alvero.youmonitor.di.AppComponent;
import com.alvero.youmonitor.sharing.RepositoryMeta;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryLocationPage extends GuardedStep<RepositoryConfig> {
  @NotNull private final JPanel panel;
  @NotNull private final PathField locationField;
  @NotNull private final AppComponent context;

  public RepositoryLocationPage(@NotNull AppComponent context) {
    this.context = context;

    final GridBuilder gb = new GridBuilder(1);
    gb.addText("Repository location:");

    locationField = RepositoryChooserFactory.createDirectoryField(context.getSession(), context.getPreferences(), context.getManager());
    locationField.setColumnWidth(10);
    gb.addWide(locationField).topInset(Dimens.scaled(0.5));
    // The hint shows a sample path, MyRepository under the default repositories directory, in
    // absolute form.
    SwingUtils.addToggleButtons(gb, null, new String[]{"For example: " + new File(SystemInfo.repositoriesDir, "MyRepository").getAbsolutePath()});

    gb.addVerticalSpacer();
    panel = gb.build();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean onPageShown(@NotNull RepositoryConfig state) {
    return false;
  }

  @Override
  @Nullable
  public String validate(@NotNull RepositoryConfig config, @NotNull Wizard.Direction direction) {
    return null;
  }

  @Override
  @Nullable
  public String getBlockReason(@NotNull RepositoryConfig config) {
    // Returns the first failing check's message, or null. The order matters: existence must hold
    // before the directory test means anything, and metadata is read only from a real directory.
    final String location = locationField.getText();
    if (location.isEmpty()) {
      return "Please specify a directory";
    }

    final File dir = new File(location);
    if (!dir.exists()) {
      return "The specified directory does not exist.\nOnly an existing repository can be added.";
    }

    if (!dir.isDirectory()) {
      return "The specified path does not correspond to a directory";
    }

    final RepositoryInfo info = RepositoryMeta.readMeta(dir);
    if (info == null) {
      return "Not a valid repository directory";
    }

    // Success has side effects: each call that reaches this point adds a new repository both to
    // the monitor and to the config.
    final LocalRepository repository = new LocalRepository(dir, info);
    context.getMonitor().addRepository(repository);
    config.setRepository(repository);
    return null;
  }
}
