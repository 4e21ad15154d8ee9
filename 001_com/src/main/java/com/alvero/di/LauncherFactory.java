/*
 * Injector factory that builds a Launcher from the AppComponent2 supplied by its provider,
 * delegating construction to AppModule3.provideDataStore. Each get() asks the provider again and
 * passes the result through checkNotNullFromProvides, so a null Launcher is rejected with an
 * exception.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LauncherFactory implements Factory<Launcher> {
  private final Provider<AppComponent2> contextProvider;

  public LauncherFactory(Provider<AppComponent2> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Launcher get() {
    return provideLauncher(contextProvider.get());
  }

  public static LauncherFactory create(Provider<AppComponent2> contextProvider) {
    return new LauncherFactory(contextProvider);
  }

  public static Launcher provideLauncher(AppComponent2 context) {
    return Preconditions.checkNotNullFromProvides(AppModule3.provideDataStore(context));
  }
}
