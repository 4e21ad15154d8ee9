/*
 * Dagger factory for UiEulaGate: get pulls a directory and a ResourceOpener from its two providers
 * and passes them to the constructor.
 */
package com.alvero.eula;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import com.alvero.resource.ResourceOpener;

@ScopeMetadata
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UiEulaGateFactory implements Factory<UiEulaGate> {
  // The provider itself is kept, so get asks it again on each request instead of holding one File.
  private final Provider<File> directoryProvider;

  private final Provider<ResourceOpener> resourcesProvider;

  // Private, so instances come only from create.
  private UiEulaGateFactory(Provider<File> directoryProvider,
      Provider<ResourceOpener> resourcesProvider) {
    this.directoryProvider = directoryProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public UiEulaGate get() {
    // Each call builds a new UiEulaGate; nothing here caches an instance.
    return newInstance(directoryProvider.get(), resourcesProvider.get());
  }

  public static UiEulaGateFactory create(Provider<File> directoryProvider,
      Provider<ResourceOpener> resourcesProvider) {
    return new UiEulaGateFactory(directoryProvider, resourcesProvider);
  }

  // Lets callers that already hold the values build a gate without providers.
  public static UiEulaGate newInstance(File directory, ResourceOpener resources) {
    return new UiEulaGate(directory, resources);
  }
}
