/*
 * Dagger factory for the LicenseHolder. On get it takes the app home File, the DisposableContainer
 * and the ActivationService from three providers and passes them to
 * ApiModule.provideLicenseManager, which returns a FileActivation.
 */
package com.alvero.api;

import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.license.LicenseHolder;
import com.alvero.license.ActivationService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideLicenseManagerFactory implements Factory<LicenseHolder> {
  // The same unmemoized app home provider that the EULA factory receives.
  private final Provider<File> appHomeProvider;

  private final Provider<DisposableContainer> disposerProvider;

  private final Provider<ActivationService> licenseWebServicesProvider;

  public ApiModule_ProvideLicenseManagerFactory(Provider<File> appHomeProvider,
      Provider<DisposableContainer> disposerProvider,
      Provider<ActivationService> licenseWebServicesProvider) {
    this.appHomeProvider = appHomeProvider;
    this.disposerProvider = disposerProvider;
    this.licenseWebServicesProvider = licenseWebServicesProvider;
  }

  @Override
  public LicenseHolder get() {
    // Arguments are evaluated left to right: the app home first, then the container, then the web
    // services. Fetching the last one walks ActivationService from ProfilerContext from
    // PreferenceStore from ConfigStore and SaveManager, so the first call here may build that
    // whole chain.
    return provideLicenseManager(appHomeProvider.get(), disposerProvider.get(), licenseWebServicesProvider.get());
  }

  public static ApiModule_ProvideLicenseManagerFactory create(Provider<File> appHomeProvider,
      Provider<DisposableContainer> disposerProvider, Provider<ActivationService> licenseWebServicesProvider) {
    // Captures the three providers as given, so each must already be assigned when this runs.
    return new ApiModule_ProvideLicenseManagerFactory(appHomeProvider, disposerProvider, licenseWebServicesProvider);
  }

  public static LicenseHolder provideLicenseManager(File appHome, DisposableContainer disposer,
      ActivationService licenseWebServices) {
    // The module result is checked for null, so a failing provider method raises a
    // NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideLicenseManager(appHome, disposer, licenseWebServices));
  }
}
