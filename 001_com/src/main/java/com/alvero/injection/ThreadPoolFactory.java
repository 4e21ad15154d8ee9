/*
 * Dagger factory for the cached thread pool. On each get it takes the disposer from its provider
 * and calls AppModule2.provideThreadPool. That method registers the pool's shutdown with the
 * disposer, so every uncached call would add one more pool and one more registration.
 */
package com.alvero.injection;

import com.alvero.ag.disposal.DisposableContainer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.ThreadPoolExecutor;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ThreadPoolFactory implements Factory<ThreadPoolExecutor> {
  private final Provider<DisposableContainer> disposerProvider;

  private ThreadPoolFactory(Provider<DisposableContainer> disposerProvider) {
    this.disposerProvider = disposerProvider;
  }

  @Override
  public ThreadPoolExecutor get() {
    // The disposer is resolved before the pool is built, so the registration inside
    // provideThreadPool always has a container to target.
    return provideThreadPool(disposerProvider.get());
  }

  public static ThreadPoolFactory create(Provider<DisposableContainer> disposerProvider) {
    return new ThreadPoolFactory(disposerProvider);
  }

  public static ThreadPoolExecutor provideThreadPool(DisposableContainer disposer) {
    // A null pool throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideThreadPool(disposer));
  }
}
