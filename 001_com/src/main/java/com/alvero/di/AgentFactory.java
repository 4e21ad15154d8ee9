/*
 * Builds an AgentController for the injector by taking one value from each of four providers and
 * passing them to AppModule3.provideSettingsController, which holds the actual construction logic.
 * Each get() call asks every provider anew, so whether instances are shared depends on the
 * providers supplied, not on this factory. The result is checked for null before it is handed out.
 */
package com.alvero.di;

import com.alvero.prefs.PreferenceStore;
import com.alvero.ui.IconSet;
import com.alvero.ui.agent.model.AgentDef;
import com.alvero.ui.agents.AgentController;
import com.alvero.ui.window.ResourceSet;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AgentFactory implements Factory<AgentController> {
  private final Provider<AgentDef> agentProvider;

  private final Provider<IconSet> configProvider;

  private final Provider<PreferenceStore> profilerProvider;

  private final Provider<ResourceSet> resourceProvider;

  public AgentFactory(Provider<AgentDef> agentProvider, Provider<IconSet> configProvider,
      Provider<PreferenceStore> profilerProvider, Provider<ResourceSet> resourceProvider) {
    this.agentProvider = agentProvider;
    this.configProvider = configProvider;
    this.profilerProvider = profilerProvider;
    this.resourceProvider = resourceProvider;
  }

  @Override
  public AgentController get() {
    // The provider values are passed by position as agent definition, icon set, preference store
    // and resource set, so this order must keep matching provideAgent's parameters.
    return provideAgent(agentProvider.get(), configProvider.get(), profilerProvider.get(), resourceProvider.get());
  }

  public static AgentFactory create(Provider<AgentDef> agentProvider,
      Provider<IconSet> configProvider, Provider<PreferenceStore> profilerProvider,
      Provider<ResourceSet> resourceProvider) {
    return new AgentFactory(agentProvider, configProvider, profilerProvider, resourceProvider);
  }

  public static AgentController provideAgent(AgentDef agent, IconSet config,
      PreferenceStore profiler, ResourceSet resource) {
    // checkNotNullFromProvides throws if the module method returns null, so the injector does not
    // receive a null controller.
    return Preconditions.checkNotNullFromProvides(AppModule3.provideSettingsController(agent, config, profiler, resource));
  }
}
