/*
 * Supplies Manager objects by resolving the component from appProvider and passing it to
 * AppModule.provideManager, with a null check on the result.
 */
package com.alvero.youmonitor.di;

import com.alvero.youmonitor.core.Manager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class ManagerFactory implements Factory<Manager> {
  private final Provider<AppComponent> appProvider;

  public ManagerFactory(Provider<AppComponent> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public Manager get() {
    return provideManager(appProvider.get());
  }

  public static ManagerFactory create(Provider<AppComponent> appProvider) {
    return new ManagerFactory(appProvider);
  }

  /**
   * Every call creates a new Manager and reassigns the static ColumnSpec.manager to it.
   */
  public static Manager provideManager(AppComponent app) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideManager(app));
  }
}
