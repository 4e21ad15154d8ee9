/*
 * Builds a wizard step that accepts the path of an existing local repository directory. The
 * constructor places a chooser field built from the application's preferences, with an example
 * path under the default profiling directory. checkTransition never blocks navigation; validate
 * checks that the path is non-empty, exists, is a directory and has readable repository metadata.
 * On success it registers a LocalRepository with the main controller and dispatches it to the
 * shared session.
 */
package com.alvero.youmonitor.remote;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.i.remote.LocalRepository;
import com.alvero.youmonitor.panels.RepositoryChooserFactory;
import com.alvero.youmonitor.sharing.RepositoryMetaStore;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;

import com.alvero.ui.AbstractWizardStep;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.WizardPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
* A wizard page for specifying local repository location.
 */
public class LocalRepositoryPage extends AbstractWizardStep<RemoteSession> {
  /**
   * Supplies the preferences and app for the chooser field, and the main controller that receives
   * the new repository.
   */
  @NotNull private final AppComponent repositoryStore;
  @NotNull private final JPanel panel;
  @NotNull private final ShortcutInputPanel pathField;

  public LocalRepositoryPage(@NotNull AppComponent repositoryStore) {
    this.repositoryStore = repositoryStore;
    GridBuilder panelBuilder = new GridBuilder(1);
    panelBuilder.addLabel("Repository location:");
    pathField = RepositoryChooserFactory.createChooserField(repositoryStore.getPreferences(), repositoryStore.getPrefStore(), repositoryStore.getApp());
    pathField.setColumnWidth(10);
    panelBuilder.addLast(pathField).topInset(DpiScale.scale(0.5));
    SwingUtils2.addCheckGroup(
      panelBuilder, null, "For example: " + new File(ProfilingSession.DEFAULT_DIRECTORY, "MyRepository").getAbsolutePath());

    panelBuilder.addFiller();
    panel = panelBuilder.getPanel();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkippable(@NotNull RemoteSession session) {
    // The local path page is never skipped.
    return false;
  }

  @Nullable
  @Override
  public String checkTransition(@NotNull RemoteSession data, @NotNull WizardPanel.Direction direction) {
    // Navigation is never blocked here; the path is checked in validate instead.
    return null;
  }

  @Nullable
  @Override
  public String validate(@NotNull RemoteSession session) {
    String dirText = pathField.getText();
    // Checks run from cheapest to most specific, and the first failure is returned as the message.
    if (dirText.isEmpty()) {
      return "Please specify a directory";
    }

    File dir = new File(dirText);
    if (!dir.exists()) {
      return "The specified directory does not exist.\nOnly an existing repository can be added.";
    }
    if (!dir.isDirectory()) {
      return "The specified path does not correspond to a directory";
    }

    // A null result means the directory has no readable repository metadata, so it is rejected.
    RepositoryInfo source = RepositoryMetaStore.readRepositoryMeta(dir);
    if (source == null) {
      return "Not a valid repository directory";
    }

    LocalRepository repository = new LocalRepository(dir, source);
    // The repository is added to the main controller before the session receives it, and only
    // after every check has passed.
    repositoryStore.getMainController().addRepository(repository);
    session.dispatch(repository);
    return null;
  }
}
