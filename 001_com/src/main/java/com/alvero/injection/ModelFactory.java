/*
 * Yields a SnapshotManager by passing a ServiceComponent to AppModule.provideEventDispatcher and
 * refusing a null result. The raw Factory type makes get() return Object, so callers wanting the
 * SnapshotManager type use provideInstance() or the static provideModel. The static method takes
 * the component directly instead of through the provider.
 */
package com.alvero.injection;

import com.alvero.ae.download.SnapshotManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ModelFactory implements Factory {
  private final Provider<ServiceComponent> profilerProvider;

  private ModelFactory(Provider<ServiceComponent> profilerProvider) {
    this.profilerProvider = profilerProvider;
  }

  public SnapshotManager provideInstance() {
    return provideModel(profilerProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static ModelFactory create(Provider<ServiceComponent> profilerProvider) {
    return new ModelFactory(profilerProvider);
  }

  public static SnapshotManager provideModel(ServiceComponent profiler) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideEventDispatcher(profiler));
  }
}
