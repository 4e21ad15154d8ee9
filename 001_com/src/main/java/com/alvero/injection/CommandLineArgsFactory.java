/*
 * Dagger factory for the String array that AppConfigModule.provideCommandLineArgs returns. It
 * keeps the module passed to create and asks it again on every get, returning whatever array the
 * module gives.
 */
package com.alvero.injection;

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
  private final AppConfigModule module;

  private CommandLineArgsFactory(AppConfigModule module) {
    this.module = module;
  }

  @Override
  public String[] get() {
    return provideArgs(module);
  }

  public static CommandLineArgsFactory create(AppConfigModule module) {
    return new CommandLineArgsFactory(module);
  }

  public static String[] provideArgs(AppConfigModule instance) {
    // A null array from the module fails here with NullPointerException before it can reach any
    // injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideCommandLineArgs());
  }
}
