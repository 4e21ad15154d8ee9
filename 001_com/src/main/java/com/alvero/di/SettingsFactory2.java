/*
 * Supplies the ResourceLoader, which AppModule2.provideSettings builds as a new UiContext on every
 * call. With no inputs, the factory keeps no state, and create() hands back a single shared
 * instance.
 */
package com.alvero.di;

import com.alvero.resource.ResourceLoader;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsFactory2 implements Factory<ResourceLoader> {
  @Override
  public ResourceLoader get() {
    return provideSettings();
  }

  public static SettingsFactory2 create() {
    return InstanceHolder.INSTANCE;
  }

  // Throws instead of returning null, the same guard every factory here applies to its module
  // call.
  public static ResourceLoader provideSettings() {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideSettings());
  }

  private static final class InstanceHolder {
    private static final SettingsFactory2 INSTANCE = new SettingsFactory2();
  }
}
