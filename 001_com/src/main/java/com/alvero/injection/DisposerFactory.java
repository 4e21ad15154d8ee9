/*
 * Dagger factory for the DisposableContainer. It is stateless and shared through its holder, and
 * every get builds a new container, so the one shared container exists only because the component
 * caches the scoped result.
 */
package com.alvero.injection;

import com.alvero.ag.disposal.DisposableContainer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DisposerFactory implements Factory<DisposableContainer> {
  @Override
  public DisposableContainer get() {
    return provideDisposer();
  }

  public static DisposerFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static DisposableContainer provideDisposer() {
    // A null container from the module throws NullPointerException here, before any executor tries
    // to register its shutdown with it.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideDisposer());
  }

  private static final class InstanceHolder {
    static final DisposerFactory INSTANCE = new DisposerFactory();
  }
}
