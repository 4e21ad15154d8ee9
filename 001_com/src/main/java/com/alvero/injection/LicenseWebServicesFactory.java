/*
 * Builds an ActivationService from a ProfilerContext through AppModule.provideLicenseWebServices.
 * The ProfilerContext input is the same type AppSettingsFactory returns. Because get() is typed,
 * callers need no cast.
 */
package com.alvero.injection;

import com.alvero.settings.ProfilerContext;
import com.alvero.license.ActivationService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class LicenseWebServicesFactory implements Factory<ActivationService> {
  private final Provider<ProfilerContext> profilerProvider;

  private LicenseWebServicesFactory(Provider<ProfilerContext> profilerProvider) {
    this.profilerProvider = profilerProvider;
  }

  @Override
  public ActivationService get() {
    return provideLicenseWebServices(profilerProvider.get());
  }

  public static LicenseWebServicesFactory create(Provider<ProfilerContext> profilerProvider) {
    return new LicenseWebServicesFactory(profilerProvider);
  }

  /**
   * Callable directly with a ProfilerContext at hand; a null from the module method becomes a
   * NullPointerException.
   */
  public static ActivationService provideLicenseWebServices(ProfilerContext profiler) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideLicenseWebServices(profiler));
  }
}
