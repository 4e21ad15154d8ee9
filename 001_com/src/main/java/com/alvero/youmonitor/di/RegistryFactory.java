/*
 * Supplies Registry objects; since the registry needs no inputs, one shared factory instance
 * serves every request.
 */
package com.alvero.youmonitor.di;

import com.alvero.ui.columns.Registry;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class RegistryFactory implements Factory<Registry> {
  @Override
  public Registry get() {
    return provideRegistry();
  }

  /**
   * The holder class is loaded only on first use, so the single factory is created lazily without
   * locking.
   */
  public static RegistryFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static Registry provideRegistry() {
    return Preconditions.checkNotNullFromProvides(AppModule.provideRegistry());
  }

  /**
   * Holds the only RegistryFactory instance; get() on it still returns a new Registry every time.
   */
  private static final class InstanceHolder {
    private static final RegistryFactory INSTANCE = new RegistryFactory();
  }
}
