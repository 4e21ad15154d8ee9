/*
 * Dagger factory for the ResourceOpener binding. It needs no inputs, so a single stateless
 * instance serves every caller, and each get runs AppModule2.provideBinding again, leaving any
 * caching to the component.
 */
package com.alvero.injection;

import com.alvero.resource.ResourceOpener;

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
public final class BindingFactory implements Factory<ResourceOpener> {
  @Override
  public ResourceOpener get() {
    return provideBinding();
  }

  public static BindingFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static ResourceOpener provideBinding() {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so the
    // @NotNull promise is enforced at runtime.
    return Preconditions.checkNotNullFromProvides(AppModule2.provideBinding());
  }

  // The holder class delays creating the instance until getInstance first runs, relying on the
  // JVM's thread-safe class initialisation.
  private static final class InstanceHolder {
    static final BindingFactory INSTANCE = new BindingFactory();
  }
}
