/*
 * Dagger factory for IconSet. On each get it pulls a Gateway from its provider and passes it to
 * AppModule2.provideWrapper. Because GatewayFactory needs a ResourceOpener, a first request here
 * builds the chain ResourceOpener, then Gateway, then IconSet.
 */
package com.alvero.injection;

import com.alvero.ui.IconSet;
import com.alvero.ae.ai.svgicons.Gateway;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WrapperFactory implements Factory<IconSet> {
  private final Provider<Gateway> gatewayProvider;

  private WrapperFactory(Provider<Gateway> gatewayProvider) {
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public IconSet get() {
    // The Gateway provider is asked on every call; sharing one Gateway depends on the component
    // caching it.
    return provideWrapper(gatewayProvider.get());
  }

  public static WrapperFactory create(Provider<Gateway> gatewayProvider) {
    return new WrapperFactory(gatewayProvider);
  }

  public static IconSet provideWrapper(Gateway gateway) {
    // A null IconSet throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideWrapper(gateway));
  }
}
