/*
 * Dagger-generated factory that builds a ToastManager. It resolves the ProfileModelPanel provider
 * and then the UiMode provider, and passes both to AppModule.provideCoordinator. No instance is
 * cached here, so each get() constructs a new ToastManager. The static create and
 * provideController methods give access to the factory and to the checked module call without an
 * existing instance.
 */
package com.alvero.injection;

import com.alvero.toast.ToastManager;
import com.alvero.ui.ProfileModelPanel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ProvideControllerFactory implements Factory {
  private final Provider<ProfileModelPanel> mainServiceProvider;

  private final Provider<UiMode> configProvider;

  private ProvideControllerFactory(Provider<ProfileModelPanel> mainServiceProvider,
      Provider<UiMode> configProvider) {
    this.mainServiceProvider = mainServiceProvider;
    this.configProvider = configProvider;
  }

  public ToastManager createController() {
    // Java evaluates arguments left to right, so the panel is obtained before the mode.
    return provideController(mainServiceProvider.get(), configProvider.get());
  }

  public static ProvideControllerFactory create(Provider<ProfileModelPanel> mainServiceProvider,
      Provider<UiMode> configProvider) {
    return new ProvideControllerFactory(mainServiceProvider, configProvider);
  }

  public static ToastManager provideController(ProfileModelPanel mainService, UiMode config) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideCoordinator(mainService, config));
  }

  @Override
  public Object get() {
    return createController();
  }
}
