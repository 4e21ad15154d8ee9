/*
 * Builds a DotNetProfilingController from five dependencies through
 * AppModule.provideAgentLauncher. The class implements the raw Factory, so get() returns Object
 * and forwards to provideInstance(), which carries the concrete type for callers that need it.
 * Each call resolves all five providers and reaches the module method again, since no result is
 * kept here.
 */
package com.alvero.injection;

import com.alvero.clr.DotNetProfilingController;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.registry.PreferenceStore;
import com.alvero.toast.ToastManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ClrSessionFactory implements Factory {
  private final Provider<PreferenceStore> profilerProvider;

  private final Provider<AppExitHandler> probeProvider;

  private final Provider<DisposableContainer> clrCatalogProvider;

  private final Provider<LaunchArguments> launchConfigProvider;

  private final Provider<ToastManager> gcProvider;

  /**
   * Private, so instances come only from create(); each provider is stored as given, with no null
   * check.
   */
  private ClrSessionFactory(Provider<PreferenceStore> profilerProvider,
      Provider<AppExitHandler> probeProvider, Provider<DisposableContainer> clrCatalogProvider,
      Provider<LaunchArguments> launchConfigProvider, Provider<ToastManager> gcProvider) {
    this.profilerProvider = profilerProvider;
    this.probeProvider = probeProvider;
    this.clrCatalogProvider = clrCatalogProvider;
    this.launchConfigProvider = launchConfigProvider;
    this.gcProvider = gcProvider;
  }

  public DotNetProfilingController provideInstance() {
    // Java evaluates arguments left to right, so the providers are asked in field order,
    // PreferenceStore first and ToastManager last; a provider that throws stops the later ones
    // from being asked.
    return provideClr(profilerProvider.get(), probeProvider.get(), clrCatalogProvider.get(), launchConfigProvider.get(), gcProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static ClrSessionFactory create(Provider<PreferenceStore> profilerProvider,
      Provider<AppExitHandler> probeProvider, Provider<DisposableContainer> clrCatalogProvider,
      Provider<LaunchArguments> launchConfigProvider, Provider<ToastManager> gcProvider) {
    return new ClrSessionFactory(profilerProvider, probeProvider, clrCatalogProvider, launchConfigProvider, gcProvider);
  }

  public static DotNetProfilingController provideClr(PreferenceStore profiler,
      AppExitHandler probe, DisposableContainer clrCatalog, LaunchArguments launchConfig,
      ToastManager gc) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so callers never receive null from here.
    return Preconditions.checkNotNullFromProvides(AppModule.provideAgentLauncher(profiler, probe, clrCatalog, launchConfig, gc));
  }
}
