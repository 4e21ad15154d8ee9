/*
 * Hands out the command-line arguments held by the AppModule instance, reading them through
 * provideCommandLineArgs on every get() call. It throws if that returns null instead of an array.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CommandLineArgsFactory implements Factory<String[]> {
  private final AppModule component;

  public CommandLineArgsFactory(AppModule component) {
    this.component = component;
  }

  @Override
  public String[] get() {
    return provideCommandLineArgs(component);
  }

  public static CommandLineArgsFactory create(AppModule component) {
    return new CommandLineArgsFactory(component);
  }

  // Returns the module's array reference unchanged, and an empty array still passes the null
  // check.
  public static String[] provideCommandLineArgs(AppModule appModule) {
    return Preconditions.<String[]>checkNotNullFromProvides(appModule.provideCommandLineArgs());
  }
}
