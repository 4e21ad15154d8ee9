/*
 * Produces a FilterManager from a ConfigStore and a SaveManager, both pulled from providers when
 * get() runs and passed to AppModule.provideFilterManager. Because the class is typed as
 * Factory<FilterManager>, get() returns the concrete type directly, with no provideInstance()
 * step.
 */
package com.alvero.injection;

import com.alvero.ui.FilterManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Typed Factory for FilterManager, built from a ConfigStore and a SaveManager.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class FilterManagerFactory implements Factory<FilterManager> {
  private final Provider<ConfigStore> filterProvider;

  private final Provider<SaveManager> settingsProvider;

  private FilterManagerFactory(Provider<ConfigStore> filterProvider,
      Provider<SaveManager> settingsProvider) {
    this.filterProvider = filterProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public FilterManager get() {
    // ConfigStore is resolved before SaveManager, following Java's left-to-right argument order;
    // each call builds afresh from whatever the providers hand back.
    return provideFilterManager(filterProvider.get(), settingsProvider.get());
  }

  public static FilterManagerFactory create(Provider<ConfigStore> filterProvider,
      Provider<SaveManager> settingsProvider) {
    return new FilterManagerFactory(filterProvider, settingsProvider);
  }

  public static FilterManager provideFilterManager(ConfigStore filter, SaveManager settings) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideFilterManager(filter, settings));
  }
}
