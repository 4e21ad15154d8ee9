/*
 * Dagger factory for DisposableContainer with no inputs, so one stateless factory instance serves
 * every create call.
 */
package com.alvero.api;

import com.alvero.ag.disposal.DisposableContainer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.api.ApiScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideDisposerFactory implements Factory<DisposableContainer> {
  @Override
  public DisposableContainer get() {
    // Each get builds a new container, and the component's memoizing wrapper limits it to one.
    return provideDisposer();
  }

  public static ApiModule_ProvideDisposerFactory create() {
    // Returns the shared holder instance instead of allocating, because the factory has no fields.
    return InstanceHolder.INSTANCE;
  }

  public static DisposableContainer provideDisposer() {
    return Preconditions.checkNotNullFromProvides(ApiModule.provideDisposer());
  }

  // The holder class loads on the first create call, which gives one instance without explicit
  // locking.
  private static final class InstanceHolder {
    private static final ApiModule_ProvideDisposerFactory INSTANCE = new ApiModule_ProvideDisposerFactory();
  }
}
