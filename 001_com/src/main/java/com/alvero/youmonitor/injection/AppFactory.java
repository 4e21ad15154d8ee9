/*
 * Dagger Factory that supplies App by passing the component from its provider to
 * AppModule.createApp and rejecting a null result.
 */
package com.alvero.youmonitor.injection;

import com.alvero.youmonitor.panels.App;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class AppFactory implements Factory<App> {
  private final Provider<AppComponent> appComponentProvider;

  private AppFactory(Provider<AppComponent> appComponentProvider) {
    this.appComponentProvider = appComponentProvider;
  }

  @Override
  public App get() {
    // Nothing is cached in this class, so each call builds a new App and publishes it statically
    // again.
    return provideApp(appComponentProvider.get());
  }

  public static AppFactory create(Provider<AppComponent> appComponentProvider) {
    return new AppFactory(appComponentProvider);
  }

  public static App provideApp(AppComponent appComponent) {
    // checkNotNullFromProvides throws NullPointerException if the module method returned null.
    return Preconditions.checkNotNullFromProvides(AppModule.createApp(appComponent));
  }
}
