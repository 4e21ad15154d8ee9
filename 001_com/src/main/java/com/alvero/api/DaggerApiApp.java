/*
 * Component implementation for ApiApp. A Builder insists on an AppConfigModule, and ApiAppImpl
 * then wires every ApiModule factory into a provider graph at construction. Each module binding is
 * wrapped in DoubleCheck, so an object is built on first request and reused afterwards, while the
 * app home and config directory providers stay unwrapped. Nothing is built until a getter runs;
 * for example getLicenseManager builds the DisposableContainer, then ConfigStore, SaveManager,
 * PreferenceStore, ProfilerContext and ActivationService, and finally FileActivation.
 */
package com.alvero.api;

import com.alvero.settings.ProfilerContext;
import com.alvero.ui.FilterManager;
import com.alvero.injection.SaveManager;
import com.alvero.injection.ConfigStore;
import com.alvero.injection.AppConfigModule;
import com.alvero.injection.AppHomeFactory;
import com.alvero.injection.ConfigDirFactory;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.eula.EulaGate;
import com.alvero.license.LicenseHolder;
import com.alvero.license.ActivationService;
import com.alvero.registry.PreferenceStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.io.File;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
@DaggerGenerated
public final class DaggerApiApp {
  private DaggerApiApp() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppConfigModule confModule;

    private Builder() {
    }

    public Builder confModule(AppConfigModule confModule) {
      // A null module is refused at once with a NullPointerException, so the error shows at the
      // call site and not at build.
      this.confModule = Preconditions.checkNotNull(confModule);
      return this;
    }

    public ApiApp build() {
      // Throws an IllegalStateException if confModule was never set, because both directory
      // providers are created from it.
      Preconditions.checkBuilderRequirement(confModule, AppConfigModule.class);
      // Each build yields a separate component, so objects are shared only within one ApiAppImpl.
      return new ApiAppImpl(confModule);
    }
  }

  private static final class ApiAppImpl implements ApiApp {
    private final ApiAppImpl apiAppImpl = this;

    private Provider<File> getAppHomeProvider;

    private Provider<EulaGate> provideEulaManagerProvider;

    private Provider<File> getConfigDirProvider;

    private Provider<ConfigStore> provideXmlConfigsProvider;

    private Provider<SaveManager> provideSaverProvider;

    private Provider<FilterManager> provideFilterManagerProvider;

    private Provider<DisposableContainer> provideDisposerProvider;

    private Provider<PreferenceStore> provideRegistryProvider;

    private Provider<ProfilerContext> provideAppSettingsProvider;

    private Provider<ActivationService> provideLicenseWebServicesProvider;

    private Provider<LicenseHolder> provideLicenseManagerProvider;

    private ApiAppImpl(AppConfigModule confModuleParam) {

      initialize(confModuleParam);

    }

    /**
     * Order matters: each create call captures the provider fields passed to it, so a field must
     * be assigned before any later statement reads it. Moving the FilterManager statement above
     * the ConfigStore statement, for example, would hand its factory a null provider.
     */
    private void initialize(final AppConfigModule confModuleParam) {
      // Not memoized, but it is read only by the DoubleCheck-wrapped EulaGate and LicenseHolder
      // providers, so it is queried at most once for each.
      this.getAppHomeProvider = AppHomeFactory.create(confModuleParam);
      // Wrapped in DoubleCheck so every caller shares one EulaGate per component.
      this.provideEulaManagerProvider = DoubleCheck.provider(ApiModule_ProvideEulaManagerFactory.create(getAppHomeProvider));
      // Read only by the ConfigStore provider, which is memoized, so this directory is resolved
      // once per component.
      this.getConfigDirProvider = ConfigDirFactory.create(confModuleParam);
      // One ConfigStore is shared by both FilterManager and PreferenceStore.
      this.provideXmlConfigsProvider = DoubleCheck.provider(ApiModule_ProvideXmlConfigsFactory.create(getConfigDirProvider));
      // This single SaveManager provider is handed to both the FilterManager and the
      // PreferenceStore factories.
      this.provideSaverProvider = DoubleCheck.provider(ApiModule_ProvideSaverFactory.create());
      this.provideFilterManagerProvider = DoubleCheck.provider(ApiModule_ProvideFilterManagerFactory.create(provideXmlConfigsProvider, provideSaverProvider));
      this.provideDisposerProvider = DoubleCheck.provider(ApiModule_ProvideDisposerFactory.create());
      this.provideRegistryProvider = DoubleCheck.provider(ApiModule_ProvideRegistryFactory.create(provideXmlConfigsProvider, provideSaverProvider));
      // The PreferenceStore, ProfilerContext and ActivationService providers have no ApiApp getter
      // and are reached only through the license manager.
      this.provideAppSettingsProvider = DoubleCheck.provider(ApiModule_ProvideAppSettingsFactory.create(provideRegistryProvider));
      this.provideLicenseWebServicesProvider = DoubleCheck.provider(ApiModule_ProvideLicenseWebServicesFactory.create(provideAppSettingsProvider));
      // Only the license manager uses the DisposableContainer and ActivationService, but they are still built once
      // per component.
      this.provideLicenseManagerProvider = DoubleCheck.provider(ApiModule_ProvideLicenseManagerFactory.create(getAppHomeProvider, provideDisposerProvider, provideLicenseWebServicesProvider));
    }

    @Override
    public EulaGate getEulaManager() {
      // The first call builds the EulaGate from the app home, and later calls return the same
      // object.
      return provideEulaManagerProvider.get();
    }

    @Override
    public FilterManager getFilterManager() {
      // The first call also builds the ConfigStore and SaveManager, which a later
      // getLicenseManager reuses rather than rebuilding.
      return provideFilterManagerProvider.get();
    }

    @Override
    public LicenseHolder getLicenseManager() {
      // The first call may build the whole license chain, and DoubleCheck makes concurrent first
      // callers receive one instance.
      return provideLicenseManagerProvider.get();
    }
  }
}
