package com.alvero.api;

import com.alvero.di.Disposer;
import com.alvero.license.LicenseCheckBase;
import com.alvero.license.LicenseStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

/**
 * Takes three providers; the File is the ConfParam-qualified app home, the same one the EULA
 * factory uses.
 */
@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideLicenseManagerFactory implements Factory<LicenseCheckBase> {
  private final Provider<File> appHomeProvider;

  private final Provider<Disposer> disposerProvider;

  private final Provider<LicenseStore> licenseWebServicesProvider;

  public ApiModule_ProvideLicenseManagerFactory(Provider<File> appHomeProvider,
      Provider<Disposer> disposerProvider,
      Provider<LicenseStore> licenseWebServicesProvider) {
    this.appHomeProvider = appHomeProvider;
    this.disposerProvider = disposerProvider;
    this.licenseWebServicesProvider = licenseWebServicesProvider;
  }

  @Override
  public LicenseCheckBase get() {
    // Calling get forces the whole chain settings, preferences, config store and save manager to
    // be created if not done yet.
    return provideLicenseManager(appHomeProvider.get(), disposerProvider.get(), licenseWebServicesProvider.get());
  }

  public static ApiModule_ProvideLicenseManagerFactory create(Provider<File> appHomeProvider,
      Provider<Disposer> disposerProvider, Provider<LicenseStore> licenseWebServicesProvider) {
    return new ApiModule_ProvideLicenseManagerFactory(appHomeProvider, disposerProvider, licenseWebServicesProvider);
  }

  public static LicenseCheckBase provideLicenseManager(File appHome, Disposer disposer,
      LicenseStore licenseWebServices) {
    // Rejects a null from the module method at once.
    return Preconditions.checkNotNullFromProvides(ApiModule.provideLicenseManager(appHome, disposer, licenseWebServices));
  }
}
