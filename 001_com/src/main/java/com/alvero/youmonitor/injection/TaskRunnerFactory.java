/*
 * Dagger Factory that supplies FrameRegistry; it has no dependencies, so it needs no providers and
 * is shared as one instance.
 */
package com.alvero.youmonitor.injection;

import com.alvero.ae.popup.FrameRegistry;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class TaskRunnerFactory implements Factory<FrameRegistry> {
  @Override
  public FrameRegistry get() {
    // The shared factory still builds a new FrameRegistry on every get().
    return provideTaskRunner();
  }

  public static TaskRunnerFactory create() {
    // INSTANCE is created when InstanceHolder is first loaded, which happens on the first create()
    // call.
    return TaskRunnerFactory.InstanceHolder.INSTANCE;
  }

  public static FrameRegistry provideTaskRunner() {
    return Preconditions.checkNotNullFromProvides(AppModule.createTaskRunner());
  }

  private static final class InstanceHolder {
    static final TaskRunnerFactory INSTANCE = new TaskRunnerFactory();
  }
}
