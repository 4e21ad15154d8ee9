/*
 * Produces an AppExitHandler by passing a ServiceComponent to
 * AppModule.provideNotificationService, throwing a NullPointerException if that returns null.
 * AppExitHandler is one of the input types ClrSessionFactory takes. As a raw Factory, its get()
 * returns Object while provideInstance() keeps the concrete type.
 */
package com.alvero.injection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ProbeFactory implements Factory {
  private final Provider<ServiceComponent> profilerProvider;

  private ProbeFactory(Provider<ServiceComponent> profilerProvider) {
    this.profilerProvider = profilerProvider;
  }

  public AppExitHandler provideInstance() {
    return provideProbe(profilerProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static ProbeFactory create(Provider<ServiceComponent> profilerProvider) {
    return new ProbeFactory(profilerProvider);
  }

  public static AppExitHandler provideProbe(ServiceComponent profiler) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideNotificationService(profiler));
  }
}
