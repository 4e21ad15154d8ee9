/*
 * Yields the configuration directory from the held AppModule instance on each get() call and
 * throws if the module returns null. XmlConfigStore and ConfigStorage both receive this File
 * through the CONFIG_DIR qualifier.
 */
package com.alvero.di;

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
  private final AppModule component;

  public ConfigDirFactory(AppModule component) {
    this.component = component;
  }

  @Override
  @SuppressWarnings("RedundantCast")
  public File get() {
    return provideConfigDir(component);
  }

  public static ConfigDirFactory create(AppModule component) {
    return new ConfigDirFactory(component);
  }

  // Static, so code that already holds the module can get the directory without building a
  // factory.
  public static File provideConfigDir(AppModule appModule) {
    return Preconditions.<File>checkNotNullFromProvides(appModule.provideConfigDir());
  }
}
