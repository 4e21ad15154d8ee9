/*
 * Injector factory that produces a UiCtrlServer from the AppComponent2 given by its provider, with
 * construction delegated to AppModule3.provideNetworkClient. Each get() fetches the component
 * again and throws through checkNotNullFromProvides if the module returns null.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import com.alvero.uictrl.UiCtrlServer;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingsFactory implements Factory<UiCtrlServer> {
  private final Provider<AppComponent2> contextProvider;

  public SettingsFactory(Provider<AppComponent2> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UiCtrlServer get() {
    return provideSettings(contextProvider.get());
  }

  public static SettingsFactory create(Provider<AppComponent2> contextProvider) {
    return new SettingsFactory(contextProvider);
  }

  public static UiCtrlServer provideSettings(AppComponent2 context) {
    return Preconditions.checkNotNullFromProvides(AppModule3.provideNetworkClient(context));
  }
}
