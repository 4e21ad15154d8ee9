/*
 * Dagger Factory that supplies ActionDispatcher: get() resolves seven providers and hands them to
 * AppModule.createService. That method builds a StatisticsConsentDialog and stores it in
 * ActionDispatcher.instance. This factory caches nothing, so every get() replaces that static
 * field with a new object. The ToastManager provider needs App, so resolving it here can also
 * build App and set MainFrameManager.instance.
 */
package com.alvero.youmonitor.injection;

import com.alvero.injection.SaveManager;
import com.alvero.proxy.ProxySettings;
import com.alvero.registry.PreferenceStore;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.settings.ProfilerContext;
import com.alvero.toast.ToastManager;
import com.alvero.ag.disposal.DisposableContainer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class ServiceFactory implements Factory<ActionDispatcher> {
  /**
   * Resolved first; its ToastManager depends on App.
   */
  private final Provider<ToastManager> sessionProvider;

  private final Provider<PreferenceStore> prefStoreProvider;

  /**
   * ProxySettings source, passed as configStore.
   */
  private final Provider<ProxySettings> configProvider;

  /**
   * Directory for the CONFIG_DIR-qualified parameter of createService.
   */
  private final Provider<File> dirProvider;

  private final Provider<SaveManager> storageProvider;

  private final Provider<DisposableContainer> reporterProvider;

  private final Provider<ProfilerContext> settingsProvider;

  private ServiceFactory(Provider<ToastManager> sessionProvider,
      Provider<PreferenceStore> prefStoreProvider, Provider<ProxySettings> configProvider,
      Provider<File> dirProvider, Provider<SaveManager> storageProvider,
      Provider<DisposableContainer> reporterProvider,
      Provider<ProfilerContext> settingsProvider) {
    this.sessionProvider = sessionProvider;
    this.prefStoreProvider = prefStoreProvider;
    this.configProvider = configProvider;
    this.dirProvider = dirProvider;
    this.storageProvider = storageProvider;
    this.reporterProvider = reporterProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ActionDispatcher get() {
    // Arguments follow the order of createService, which reorders them for the
    // StatisticsConsentDialog constructor.
    return provideService(sessionProvider.get(), prefStoreProvider.get(), configProvider.get(), dirProvider.get(), storageProvider.get(), reporterProvider.get(), settingsProvider.get());
  }

  public static ServiceFactory create(Provider<ToastManager> sessionProvider,
      Provider<PreferenceStore> prefStoreProvider, Provider<ProxySettings> configProvider,
      Provider<File> dirProvider, Provider<SaveManager> storageProvider,
      Provider<DisposableContainer> reporterProvider,
      Provider<ProfilerContext> settingsProvider) {
    // The only way to build the factory, since the constructor is private.
    return new ServiceFactory(sessionProvider, prefStoreProvider, configProvider, dirProvider, storageProvider, reporterProvider, settingsProvider);
  }

  public static ActionDispatcher provideService(ToastManager session,
      PreferenceStore prefStore, ProxySettings configStore, File dir, SaveManager storage,
      DisposableContainer reporter, ProfilerContext settings) {
    // Rejects a null dispatcher with NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.createService(session, prefStore, configStore, dir, storage, reporter, settings));
  }
}
