/*
 * Supplies the Terminator binding by resolving the component and passing it to
 * AppModule.provideProfileStore, which builds a ProfileStore; a null result is rejected.
 */
package com.alvero.youmonitor.di;

import com.alvero.di.Terminator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class ProfileStoreFactory implements Factory<Terminator> {
  private final Provider<AppComponent> appProvider;

  public ProfileStoreFactory(Provider<AppComponent> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public Terminator get() {
    return provideProfileStore(appProvider.get());
  }

  public static ProfileStoreFactory create(Provider<AppComponent> appProvider) {
    return new ProfileStoreFactory(appProvider);
  }

  /**
   * Each call returns a new ProfileStore, typed only as Terminator.
   */
  public static Terminator provideProfileStore(AppComponent app) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideProfileStore(app));
  }
}
