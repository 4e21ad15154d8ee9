/*
 * Dagger Factory that supplies the application home File, tagged with the ConfParam qualifier.
 * Every get() calls module.provideAppHome again, and checkNotNullFromProvides turns a null home
 * into a NullPointerException rather than returning it.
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
public final class AppHomeFactory implements Factory<File> {
  private final AppConfigModule module;

  private AppHomeFactory(AppConfigModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    return provideAppHome(module);
  }

  public static AppHomeFactory create(AppConfigModule module) {
    return new AppHomeFactory(module);
  }

  public static File provideAppHome(AppConfigModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideAppHome());
  }
}
