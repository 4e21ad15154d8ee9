/*
 * Produces the application home directory by asking the held AppModule instance for it on every
 * get() call. It throws instead of returning null if the module yields none.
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
public final class AppHomeFactory implements Factory<File> {
  // Holds the module instance itself rather than a provider, because provideAppHome is an instance
  // method on AppModule.
  private final AppModule component;

  public AppHomeFactory(AppModule component) {
    this.component = component;
  }

  @Override
  @SuppressWarnings("RedundantCast")
  public File get() {
    return provideAppHome(component);
  }

  public static AppHomeFactory create(AppModule component) {
    return new AppHomeFactory(component);
  }

  public static File provideAppHome(AppModule appModule) {
    return Preconditions.<File>checkNotNullFromProvides(appModule.provideAppHome());
  }
}
