/*
 * Feeds a ServiceComponent, fetched from its provider, into AppModule.provideStatsCollector and
 * returns the resulting SnapshotDownloader, raising a NullPointerException if that result is null.
 * Under the raw Factory type, get() returns Object and forwards to provideInstance(). The static
 * provideThread accepts the component directly.
 */
package com.alvero.injection;

import com.alvero.download.SnapshotDownloader;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Builds the SnapshotDownloader from the ServiceComponent.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class SnapshotDownloaderFactory implements Factory {
  private final Provider<ServiceComponent> profilerProvider;

  private SnapshotDownloaderFactory(Provider<ServiceComponent> profilerProvider) {
    this.profilerProvider = profilerProvider;
  }

  public SnapshotDownloader provideInstance() {
    // Each request fetches the component again and calls the module method again; nothing is kept
    // between calls.
    return provideThread(profilerProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static SnapshotDownloaderFactory create(Provider<ServiceComponent> profilerProvider) {
    return new SnapshotDownloaderFactory(profilerProvider);
  }

  public static SnapshotDownloader provideThread(ServiceComponent profiler) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideStatsCollector(profiler));
  }
}
