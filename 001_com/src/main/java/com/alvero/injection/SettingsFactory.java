/*
 * Produces a SetsStore by passing a ConfigStore, a SaveManager and a ResourceOpener to
 * AppModule.provideTaskScheduler. The three providers are asked in field order on every request.
 * As a raw Factory, get() returns Object, while provideInstance() and the static provideSettings
 * keep the SetsStore type; the static method takes the values directly.
 */
package com.alvero.injection;

import com.alvero.resource.ResourceOpener;
import com.alvero.ui.SetsStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Builds Settings from a ConfigStore, a SaveManager and a ResourceOpener.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class SettingsFactory implements Factory {
  private final Provider<ConfigStore> filterProvider;

  private final Provider<SaveManager> settingsProvider;

  private final Provider<ResourceOpener> configSettings;

  /**
   * Reached only from create(); the three providers are stored unchecked.
   */
  private SettingsFactory(Provider<ConfigStore> filterProvider, Provider<SaveManager> settingsProvider,
      Provider<ResourceOpener> configSettings) {
    this.filterProvider = filterProvider;
    this.settingsProvider = settingsProvider;
    this.configSettings = configSettings;
  }

  public SetsStore provideInstance() {
    return provideSettings(filterProvider.get(), settingsProvider.get(), configSettings.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static SettingsFactory create(Provider<ConfigStore> filterProvider,
      Provider<SaveManager> settingsProvider, Provider<ResourceOpener> configSettings) {
    return new SettingsFactory(filterProvider, settingsProvider, configSettings);
  }

  public static SetsStore provideSettings(ConfigStore filter, SaveManager settings,
      ResourceOpener configSettings) {
    // A null from the module method raises a NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(AppModule.provideTaskScheduler(filter, settings, configSettings));
  }
}
