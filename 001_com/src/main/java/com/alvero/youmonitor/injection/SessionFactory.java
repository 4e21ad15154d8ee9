/*
 * Dagger Factory that supplies ToastManager: it resolves the App and the UiMode from providers and
 * passes them to AppModule.createSession.
 */
package com.alvero.youmonitor.injection;

import com.alvero.injection.UiMode;
import com.alvero.toast.ToastManager;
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
public final class SessionFactory implements Factory<ToastManager> {
  /**
   * Resolving this may build App, which then publishes itself through MainFrameManager.instance.
   */
  private final Provider<App> appProvider;

  /**
   * The mode passed with App to ToastManager.
   */
  private final Provider<UiMode> modeProvider;

  private SessionFactory(Provider<App> appProvider, Provider<UiMode> modeProvider) {
    this.appProvider = appProvider;
    this.modeProvider = modeProvider;
  }

  @Override
  public ToastManager get() {
    // Each call builds a new ToastManager.
    return provideSession(appProvider.get(), modeProvider.get());
  }

  public static SessionFactory create(Provider<App> appProvider, Provider<UiMode> modeProvider) {
    return new SessionFactory(appProvider, modeProvider);
  }

  public static ToastManager provideSession(App app, UiMode mode) {
    // A null result raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.createSession(app, mode));
  }
}
