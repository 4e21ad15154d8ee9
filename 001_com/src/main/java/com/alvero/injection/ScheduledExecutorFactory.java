/*
 * Dagger factory for the scheduled executor. On each get it takes the disposer from its provider
 * and calls AppModule2.provideScheduler. Every call starts a new pool sized to the processor count
 * and registers one more shutdown with the disposer, so the component must cache the result to
 * keep a single pool.
 */
package com.alvero.injection;

import com.alvero.ag.disposal.DisposableContainer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.ScheduledExecutorService;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ScheduledExecutorFactory implements Factory<ScheduledExecutorService> {
  private final Provider<DisposableContainer> disposerProvider;

  private ScheduledExecutorFactory(Provider<DisposableContainer> disposerProvider) {
    this.disposerProvider = disposerProvider;
  }

  @Override
  public ScheduledExecutorService get() {
    // Asking for the disposer first means that, in the scoped component, the container exists
    // before the executor registers with it.
    return provideScheduler(disposerProvider.get());
  }

  public static ScheduledExecutorFactory create(
      Provider<DisposableContainer> disposerProvider) {
    return new ScheduledExecutorFactory(disposerProvider);
  }

  public static ScheduledExecutorService provideScheduler(DisposableContainer disposer) {
    // A null executor throws NullPointerException here, after the module has already registered
    // its shutdown.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideScheduler(disposer));
  }
}
