/*
 * Builds an AgentRegistry from a ScheduledExecutorService and a DisposableContainer through
 * AppModule.provideScheduler. The executor is passed on as received; nothing here starts or shuts
 * it down. get() returns Object and forwards to provideInstance(), which asks the executor
 * provider before the container provider.
 */
package com.alvero.injection;

import com.alvero.sessions.AgentRegistry;
import com.alvero.ag.disposal.DisposableContainer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.ScheduledExecutorService;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class TaskExecutorFactory implements Factory {
  private final Provider<ScheduledExecutorService> executorProvider;

  private final Provider<DisposableContainer> catalogProvider;

  private TaskExecutorFactory(Provider<ScheduledExecutorService> executorProvider,
      Provider<DisposableContainer> catalogProvider) {
    this.executorProvider = executorProvider;
    this.catalogProvider = catalogProvider;
  }

  public AgentRegistry provideInstance() {
    return provideTaskExecutor(executorProvider.get(), catalogProvider.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static TaskExecutorFactory create(Provider<ScheduledExecutorService> executorProvider,
      Provider<DisposableContainer> catalogProvider) {
    return new TaskExecutorFactory(executorProvider, catalogProvider);
  }

  /**
   * Lets a caller pass an executor and a container directly; a null module result ends in a
   * NullPointerException rather than a returned null.
   */
  public static AgentRegistry provideTaskExecutor(ScheduledExecutorService executor,
      DisposableContainer catalog) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideScheduler(executor, catalog));
  }
}
