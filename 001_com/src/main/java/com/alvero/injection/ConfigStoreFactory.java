/*
 * Resolves a ServiceComponent from its provider on each request and turns it into a
 * ProfileModelPanel. The class implements the raw Factory, so get() yields Object and defers to
 * the typed provideInstance(); the static provideConfigStore serves callers that already hold the
 * component.
 */
package com.alvero.injection;

import com.alvero.ui.ProfileModelPanel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Builds a ProfileModelPanel from a ServiceComponent via AppModule.provideMainService.
 */
@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ConfigStoreFactory implements Factory {
  private final Provider<ServiceComponent> settingsProvider;

  private ConfigStoreFactory(Provider<ServiceComponent> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public ProfileModelPanel provideInstance() {
    return provideConfigStore(settingsProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static ConfigStoreFactory create(Provider<ServiceComponent> settingsProvider) {
    return new ConfigStoreFactory(settingsProvider);
  }

  public static ProfileModelPanel provideConfigStore(ServiceComponent settings) {
    // A null from the module method ends in a NullPointerException rather than a null result.
    return Preconditions.checkNotNullFromProvides(AppModule.provideMainService(settings));
  }
}
