/*
 * Produces a LicenseHolder through AppModule.provideProfilingService from nine inputs, among them
 * a File, UI pieces, proxy settings and an ActivationService. The typed Factory<LicenseHolder>
 * lets get() return the concrete type without a provideInstance() step. Its ActivationService
 * input is the type LicenseWebServicesFactory builds, and its ProfileModelPanel input the type
 * ConfigStoreFactory builds. Its LicenseHolder output is one of ProfilerRunnerFactory's input
 * types.
 */
package com.alvero.injection;

import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.license.ActivationService;
import com.alvero.license.LicenseHolder;
import com.alvero.registry.PreferenceStore;
import com.alvero.proxy.ProxySettings;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.ui.IconSet;
import com.alvero.toast.ToastManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class ProfilerSessionFactory implements Factory<LicenseHolder> {
  private final Provider<UiMode> builderProvider;

  /**
   * Supplies the File given to the module method as its second argument; nothing here checks that
   * file.
   */
  private final Provider<File> sessionFile;

  private final Provider<ProfileModelPanel> storeProvider;

  private final Provider<ToastManager> executorProvider;

  private final Provider<PreferenceStore> settingsProvider;

  private final Provider<DisposableContainer> catalogProvider;

  private final Provider<ProxySettings> threadProvider;

  private final Provider<IconSet> modelProvider;

  private final Provider<ActivationService> licenseProvider;

  /**
   * Stores all nine providers as given; outside code obtains instances through create().
   */
  private ProfilerSessionFactory(Provider<UiMode> builderProvider, Provider<File> sessionFile,
      Provider<ProfileModelPanel> storeProvider, Provider<ToastManager> executorProvider,
      Provider<PreferenceStore> settingsProvider, Provider<DisposableContainer> catalogProvider,
      Provider<ProxySettings> threadProvider, Provider<IconSet> modelProvider,
      Provider<ActivationService> licenseProvider) {
    this.builderProvider = builderProvider;
    this.sessionFile = sessionFile;
    this.storeProvider = storeProvider;
    this.executorProvider = executorProvider;
    this.settingsProvider = settingsProvider;
    this.catalogProvider = catalogProvider;
    this.threadProvider = threadProvider;
    this.modelProvider = modelProvider;
    this.licenseProvider = licenseProvider;
  }

  @Override
  public LicenseHolder get() {
    // All nine providers are resolved in field order on every call, UiMode first and
    // ActivationService last, and each call reaches the module method again. Because every
    // parameter type differs, a swapped argument fails to compile.
    return provideProfilerSession(builderProvider.get(), sessionFile.get(), storeProvider.get(), executorProvider.get(), settingsProvider.get(), catalogProvider.get(), threadProvider.get(), modelProvider.get(), licenseProvider.get());
  }

  /**
   * Takes the providers in the same order get() resolves them and is the only route to the private
   * constructor.
   */
  public static ProfilerSessionFactory create(Provider<UiMode> builderProvider,
      Provider<File> sessionFile, Provider<ProfileModelPanel> storeProvider,
      Provider<ToastManager> executorProvider, Provider<PreferenceStore> settingsProvider,
      Provider<DisposableContainer> catalogProvider, Provider<ProxySettings> threadProvider,
      Provider<IconSet> modelProvider, Provider<ActivationService> licenseProvider) {
    return new ProfilerSessionFactory(builderProvider, sessionFile, storeProvider, executorProvider, settingsProvider, catalogProvider, threadProvider, modelProvider, licenseProvider);
  }

  public static LicenseHolder provideProfilerSession(UiMode builder, File sessionFile, ProfileModelPanel store,
      ToastManager executor, PreferenceStore settings, DisposableContainer catalog,
      ProxySettings thread, IconSet model, ActivationService license) {
    // Passes the nine values straight to AppModule.provideProfilingService; a null result fails
    // here.
    return Preconditions.checkNotNullFromProvides(AppModule.provideProfilingService(builder, sessionFile, store, executor, settings, catalog, thread, model, license));
  }
}
