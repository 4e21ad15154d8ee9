/*
 * Supplies the theme Adapter by taking a RunMode from the given provider and passing it to
 * AppModule2.provideAdapter, which chooses an adapter for that run mode. A null result is turned
 * into an exception rather than handed on.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AdapterFactory implements Factory<com.alvero.ui.theme.adapter.Adapter> {
  // Queried on each get() call, so every call reads the RunMode this provider returns at that
  // moment.
  private final Provider<RunMode> contextProvider;

  public AdapterFactory(Provider<RunMode> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public com.alvero.ui.theme.adapter.Adapter get() {
    return provideAdapter(contextProvider.get());
  }

  public static AdapterFactory create(Provider<RunMode> contextProvider) {
    return new AdapterFactory(contextProvider);
  }

  public static com.alvero.ui.theme.adapter.Adapter provideAdapter(RunMode context) {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideAdapter(context));
  }
}
