/*
 * Dagger Factory that builds an InteractiveEula from a root-directory provider and a
 * resource-loader provider. get pulls one value from each provider and passes both to the
 * constructor.
 */
package com.alvero.eula;

import com.alvero.resource.ResourceLoader;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class InteractiveEulaFactory implements Factory<InteractiveEula> {
  private final Provider<File> rootDirProvider;

  private final Provider<ResourceLoader> resourcesProvider;

  public InteractiveEulaFactory(Provider<File> rootDirProvider,
      Provider<ResourceLoader> resourcesProvider) {
    this.rootDirProvider = rootDirProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public InteractiveEula get() {
    // No instance is cached: each get call reads both providers again and returns a new
    // InteractiveEula.
    return provideInstance(rootDirProvider.get(), resourcesProvider.get());
  }

  public static InteractiveEulaFactory create(Provider<File> rootDirProvider,
      Provider<ResourceLoader> resourcesProvider) {
    return new InteractiveEulaFactory(rootDirProvider, resourcesProvider);
  }

  // Static path for callers that already hold both values and do not need the providers.
  public static InteractiveEula provideInstance(File rootDir, ResourceLoader resources) {
    return new InteractiveEula(rootDir, resources);
  }
}
