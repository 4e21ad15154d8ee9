package com.alvero.youmonitor.injection;

import com.alvero.ui.popup.PopupManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class TaskRunnerFactory implements Factory<PopupManager> {
  @Override
  public PopupManager get() {
    return provideTaskRunner();
  }

  public static TaskRunnerFactory create() {
    return TaskRunnerFactory.InstanceHolder.INSTANCE;
  }

  public static PopupManager provideTaskRunner() {
    return Preconditions.checkNotNullFromProvides(AppModule.createTaskRunner());
  }

  /**
   * Holder class, so INSTANCE is created lazily and thread-safely on first create().
   */
  private static final class InstanceHolder {
    static final TaskRunnerFactory INSTANCE = new TaskRunnerFactory();
  }
}
