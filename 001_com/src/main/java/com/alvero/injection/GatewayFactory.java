/*
 * Dagger factory for Gateway. On each get it pulls a ResourceOpener from the provider given to
 * create and passes it to AppModule2.provideGateway. The static method lets the component build a
 * Gateway directly from a ResourceOpener it already holds.
 */
package com.alvero.injection;

import com.alvero.resource.ResourceOpener;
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
public final class GatewayFactory implements Factory<Gateway> {
  private final Provider<ResourceOpener> bindingProvider;

  private GatewayFactory(Provider<ResourceOpener> bindingProvider) {
    this.bindingProvider = bindingProvider;
  }

  @Override
  public Gateway get() {
    // The provider is queried on every call, so whether callers share one ResourceOpener depends
    // on how the component wraps that provider.
    return provideGateway(bindingProvider.get());
  }

  public static GatewayFactory create(Provider<ResourceOpener> bindingProvider) {
    return new GatewayFactory(bindingProvider);
  }

  public static Gateway provideGateway(ResourceOpener binding) {
    // A null from the module throws NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideGateway(binding));
  }
}
