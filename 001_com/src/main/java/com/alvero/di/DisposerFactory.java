/*
 * Creates a Disposer through AppModule2.provideDisposer, which needs no inputs. Because of that
 * the factory holds no state, and create() returns one shared instance.
 */
package com.alvero.di;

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
public final class DisposerFactory implements Factory<Disposer> {
  @Override
  public Disposer get() {
    // Each call yields a new Disposer, since provideDisposer constructs one every time.
    return provideDisposer();
  }

  public static DisposerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Disposer provideDisposer() {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideDisposer());
  }

  private static final class InstanceHolder {
    private static final DisposerFactory INSTANCE = new DisposerFactory();
  }
}
