/*
 * Creates an IdeIntegration from a ServiceComponent and LaunchArguments via
 * AppModule.provideSessionHandler. LaunchArguments is the same type LaunchConfigFactory builds
 * from a String array. get() returns Object and forwards to the typed provideInstance().
 */
package com.alvero.injection;

import com.alvero.installer.IdeIntegration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class MonitorFactory implements Factory {
  private final Provider<ServiceComponent> profilerProvider;

  private final Provider<LaunchArguments> settingsProvider;

  private MonitorFactory(Provider<ServiceComponent> profilerProvider,
      Provider<LaunchArguments> settingsProvider) {
    this.profilerProvider = profilerProvider;
    this.settingsProvider = settingsProvider;
  }

  public IdeIntegration provideInstance() {
    // ServiceComponent is fetched before LaunchArguments, and both are fetched again on every
    // call.
    return provideMonitor(profilerProvider.get(), settingsProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static MonitorFactory create(Provider<ServiceComponent> profilerProvider,
      Provider<LaunchArguments> settingsProvider) {
    return new MonitorFactory(profilerProvider, settingsProvider);
  }

  public static IdeIntegration provideMonitor(ServiceComponent profiler, LaunchArguments settings) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideSessionHandler(profiler, settings));
  }
}
