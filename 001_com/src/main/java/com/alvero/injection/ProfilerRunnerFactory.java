/*
 * Assembles a ProfilerRunner from eight collaborators through AppModule.provideProfilingContext.
 * Several inputs are the products of sibling factories: FilterManager, SnapshotManager,
 * AgentRegistry and LicenseHolder are the types that FilterManagerFactory, ModelFactory,
 * TaskExecutorFactory and ProfilerSessionFactory return. get() returns Object through the raw
 * Factory type and forwards to provideInstance(), so a caller wanting a ProfilerRunner uses that
 * method or the static provideRunner.
 */
package com.alvero.injection;

import com.alvero.sessions.AgentRegistry;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.license.LicenseHolder;
import com.alvero.snapshot.ProfilerRunner;
import com.alvero.ui.FilterManager;
import com.alvero.ae.download.SnapshotManager;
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
public final class ProfilerRunnerFactory implements Factory {
  private final Provider<FilterManager> filterManagerProvider;

  private final Provider<SnapshotManager> modelProvider;

  private final Provider<LicenseHolder> licenseProvider;

  private final Provider<ToastManager> gcProvider;

  private final Provider<ConfigStore> filterProvider;

  private final Provider<AgentRegistry> executorProvider;

  private final Provider<SaveManager> settingsProvider;

  private final Provider<DisposableContainer> catalogProvider;

  /**
   * Private, so create() is the only way in; the eight providers are kept in the order the module
   * method takes them.
   */
  private ProfilerRunnerFactory(Provider<FilterManager> filterManagerProvider,
      Provider<SnapshotManager> modelProvider, Provider<LicenseHolder> licenseProvider,
      Provider<ToastManager> gcProvider, Provider<ConfigStore> filterProvider,
      Provider<AgentRegistry> executorProvider, Provider<SaveManager> settingsProvider,
      Provider<DisposableContainer> catalogProvider) {
    this.filterManagerProvider = filterManagerProvider;
    this.modelProvider = modelProvider;
    this.licenseProvider = licenseProvider;
    this.gcProvider = gcProvider;
    this.filterProvider = filterProvider;
    this.executorProvider = executorProvider;
    this.settingsProvider = settingsProvider;
    this.catalogProvider = catalogProvider;
  }

  public ProfilerRunner provideInstance() {
    // Arguments are evaluated left to right, so the FilterManager provider is asked first and the
    // DisposableContainer provider last; if an early provider throws, the later ones are never
    // asked and no ProfilerRunner is built.
    return provideRunner(filterManagerProvider.get(), modelProvider.get(), licenseProvider.get(), gcProvider.get(), filterProvider.get(), executorProvider.get(), settingsProvider.get(), catalogProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static ProfilerRunnerFactory create(Provider<FilterManager> filterManagerProvider,
      Provider<SnapshotManager> modelProvider, Provider<LicenseHolder> licenseProvider,
      Provider<ToastManager> gcProvider, Provider<ConfigStore> filterProvider,
      Provider<AgentRegistry> executorProvider, Provider<SaveManager> settingsProvider,
      Provider<DisposableContainer> catalogProvider) {
    return new ProfilerRunnerFactory(filterManagerProvider, modelProvider, licenseProvider, gcProvider, filterProvider, executorProvider, settingsProvider, catalogProvider);
  }

  public static ProfilerRunner provideRunner(FilterManager filterManager, SnapshotManager model,
      LicenseHolder license, ToastManager gc, ConfigStore filter, AgentRegistry executor,
      SaveManager settings, DisposableContainer catalog) {
    // All eight parameter types differ, so the compiler rejects an argument placed in the wrong
    // slot; a null from the module method ends in a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.provideProfilingContext(filterManager, model, license, gc, filter, executor, settings, catalog));
  }
}
