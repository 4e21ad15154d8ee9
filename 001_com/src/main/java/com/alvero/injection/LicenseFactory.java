/*
 * Dagger Factory with ProfilerScope metadata that supplies a ThemeManager. get() takes one value
 * from each of its four providers and passes them to AppModule.provideUpdateChecker through the
 * static provideLicenseService, which rejects a null result with a NullPointerException.
 */
package com.alvero.injection;

import com.alvero.registry.PreferenceStore;
import com.alvero.ui.IconSet;
import com.alvero.ui.appearance.ThemeManager;
import com.alvero.ae.popup.FrameRegistry;
import com.alvero.ae.theme.scale.Router;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Factory for LicenseService. Field names do not describe their types; the order Router, IconSet,
 * PreferenceStore, FrameRegistry is what AppModule.provideUpdateChecker expects.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class LicenseFactory implements Factory<ThemeManager> {
  private final Provider<Router> licenseService;

  private final Provider<IconSet> licenseChecker;

  private final Provider<PreferenceStore> eventBus;

  private final Provider<FrameRegistry> updateService;

  /**
   * Private, so create is the only way to build one; it stores the providers without resolving
   * them.
   */
  private LicenseFactory(Provider<Router> licenseService, Provider<IconSet> licenseChecker,
      Provider<PreferenceStore> eventBus, Provider<FrameRegistry> updateService) {
    this.licenseService = licenseService;
    this.licenseChecker = licenseChecker;
    this.eventBus = eventBus;
    this.updateService = updateService;
  }

  /**
   * All four providers are resolved on each call before provideUpdateChecker runs, so a failing
   * provider stops the build.
   */
  @Override
  public ThemeManager get() {
    return provideLicenseService(licenseService.get(), licenseChecker.get(), eventBus.get(), updateService.get());
  }

  public static LicenseFactory create(Provider<Router> licenseService,
      Provider<IconSet> licenseChecker, Provider<PreferenceStore> eventBus,
      Provider<FrameRegistry> updateService) {
    return new LicenseFactory(licenseService, licenseChecker, eventBus, updateService);
  }

  /**
   * Being static, it can also be called directly by callers that already hold a Router, IconSet,
   * PreferenceStore and FrameRegistry.
   */
  public static ThemeManager provideLicenseService(Router licenseService, IconSet licenseChecker,
      PreferenceStore eventBus, FrameRegistry updateService) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideUpdateChecker(licenseService, licenseChecker, eventBus, updateService));
  }
}
