/*
 * Wraps a String array from its provider into LaunchArguments via AppModule.provideCommandLine,
 * with qualifier metadata naming ConfParam. An empty or null array is passed through unchanged, so
 * what happens then depends on the module method; only a null result is rejected here.
 */
package com.alvero.injection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class LaunchConfigFactory implements Factory {
  private final Provider<String[]> argsProvider;

  private LaunchConfigFactory(Provider<String[]> argsProvider) {
    this.argsProvider = argsProvider;
  }

  public LaunchArguments provideInstance() {
    return provideLaunchConfig(argsProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static LaunchConfigFactory create(Provider<String[]> argsProvider) {
    return new LaunchConfigFactory(argsProvider);
  }

  public static LaunchArguments provideLaunchConfig(String[] args) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideCommandLine(args));
  }
}
