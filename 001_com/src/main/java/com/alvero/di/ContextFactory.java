/*
 * Supplies the RunMode by calling provideRunMode on the held AppModule instance each time get()
 * runs, and throws if that returns null. AdapterFactory reads this RunMode to pick its adapter, so
 * this value decides which theme adapter the component hands out.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContextFactory implements Factory<RunMode> {
  private final AppModule component;

  public ContextFactory(AppModule component) {
    this.component = component;
  }

  @Override
  public RunMode get() {
    return provideContext(component);
  }

  public static ContextFactory create(AppModule component) {
    return new ContextFactory(component);
  }

  public static RunMode provideContext(AppModule appModule) {
    return Preconditions.checkNotNullFromProvides(appModule.provideRunMode());
  }
}
