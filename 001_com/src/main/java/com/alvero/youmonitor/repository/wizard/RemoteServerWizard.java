/*
 * Assembles the add-repository wizard. A RepositoryConfig wrapping the callback becomes the state
 * shared by every step, and six pages are registered in order: the type choice, then the local,
 * Bamboo, Jenkins and TeamCity pages, then the repository list. The three server pages read the
 * same preference store.
 */
package com.alvero.youmonitor.repository.wizard;

import com.alvero.registry.PreferenceStore;
import com.alvero.ui.ActionKind;
import com.alvero.ui.Wizard;
import com.alvero.youmonitor.i.repository.FileRepository;
import com.alvero.youmonitor.di.AppComponent;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class RemoteServerWizard extends Wizard<RepositoryConfig> {
  public RemoteServerWizard(@NotNull AppComponent context, @NotNull Consumer<FileRepository> repositoryCallback) {
    super(new RepositoryConfig(repositoryCallback));
    final PreferenceStore store = context.getPreferences();
    final RepositoryTypePanel type = new RepositoryTypePanel(context.getAdGraph());
    final RepositoryLocationPage filePage = new RepositoryLocationPage(context);
    final BambooRemotePage bambooPage = new BambooRemotePage(store);
    final JenkinsRemotePage jenkinsPage = new JenkinsRemotePage(store);
    final TeamCityConfigPanel teamCityPage = new TeamCityConfigPanel(store);
    final RepositoryListPanel listPage = new RepositoryListPanel(context.getMonitor());
    // The order of this list is the order in which the steps are handed to the wizard.
    setSteps(List.of(type, filePage, bambooPage, jenkinsPage, teamCityPage, listPage));

    setHelpTopic(ActionKind.IntegrationTopics.OPEN_REPOSITORY);
  }
}
