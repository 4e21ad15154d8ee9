/*
 * Dagger-generated factory for FrameRegistry. It has no inputs, so create() returns one shared
 * factory held in a lazily initialized nested class.
 */
package com.alvero.injection;

import com.alvero.ae.popup.FrameRegistry;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ProvideTimerFactory implements Factory {
  public FrameRegistry createTimer() {
    return provideTimer();
  }

  public static ProvideTimerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FrameRegistry provideTimer() {
    return Preconditions.checkNotNullFromProvides(AppModule.provideTimer());
  }

  @Override
  public Object get() {
    // Only the factory is shared, not what it produces: each get() runs AppModule.provideTimer and
    // returns a new FrameRegistry.
    return createTimer();
  }

  private static final class InstanceHolder {
    static final ProvideTimerFactory INSTANCE = new ProvideTimerFactory();
  }
}
