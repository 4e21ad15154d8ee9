/*
 * Dagger factory for the configuration directory File. It holds the module instance given to
 * create and calls provideConfigDir on each get. ConfigStore and ProxySettings both depend on this
 * value.
 */
package com.alvero.injection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConfigDirFactory implements Factory<File> {
  private final AppConfigModule module;

  private ConfigDirFactory(AppConfigModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    return provideConfigDir(module);
  }

  public static ConfigDirFactory create(AppConfigModule module) {
    return new ConfigDirFactory(module);
  }

  public static File provideConfigDir(AppConfigModule instance) {
    // A null directory from the module throws NullPointerException here, not later inside
    // ConfigStore or ProxySettings.
    return Preconditions.checkNotNullFromProvides(instance.provideConfigDir());
  }
}
