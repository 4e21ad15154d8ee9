/*
 * Dagger Factory that supplies the UiControlServer by passing the ServiceComponent from its
 * provider to AppModule.provideSessionStorage. The component is fetched only when get() runs, not
 * at create.
 */
package com.alvero.injection;

import com.alvero.uicontrol.UiControlServer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class SettingsFactory2 implements Factory<UiControlServer> {
  private final Provider<ServiceComponent> component;

  private SettingsFactory2(Provider<ServiceComponent> component) {
    this.component = component;
  }

  @Override
  public UiControlServer get() {
    return provideSettings(component.get());
  }

  public static SettingsFactory2 create(Provider<ServiceComponent> component) {
    return new SettingsFactory2(component);
  }

  /**
   * Rejects a null from provideSessionStorage with a NullPointerException. Being static, it can
   * also be called with a component already in hand.
   */
  public static UiControlServer provideSettings(ServiceComponent component) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideSessionStorage(component));
  }
}
