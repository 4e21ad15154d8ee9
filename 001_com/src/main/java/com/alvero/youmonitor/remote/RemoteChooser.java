/*
 * Assembles the add-repository wizard around one RemoteSession that carries the callback and is
 * shared by every step. The steps are registered in list order: server selection, local path,
 * Bamboo, Jenkins, import, and the repository list. Each remote page names RepositoryListStep as
 * its successor.
 */
package com.alvero.youmonitor.remote;

import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;
import com.alvero.youmonitor.i.remote.Repository;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.ui.ActionResources;
import com.alvero.ui.WizardPanel;

import java.util.List;
import java.util.function.Consumer;

/**
* Wizard that lets the user choose and add a repository.
 */
public final class RemoteChooser extends WizardPanel<RemoteSession> {

  public RemoteChooser(@NotNull AppComponent appComponent, @NotNull Consumer<Repository> onRepositoryChosen) {
    super(new RemoteSession(onRepositoryChosen));

    PreferenceStore preferenceStore = appComponent.getPrefStore();
    setSteps(List.of(
      new ServerSelectStep(appComponent.getEventBus()),
      new LocalRepositoryPage(appComponent),
      new BambooRemotePage(preferenceStore),
      new JenkinsRemotePage(preferenceStore),
      new ImportStep(preferenceStore),
      new RepositoryListStep(appComponent.getMainController())
    ));

    setIcon(ActionResources.Icons.ADD_REPOSITORY);
  }
}
