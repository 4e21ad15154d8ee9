/*
 * Builds an IconLoader by reading a ResourceLoader from its provider on each get() call and
 * handing it to AppModule2.provideIconLoader. With the bindings in AppModule2, that loader is a
 * UiContext. The resulting IconLoader is the input IconSetFactory consumes.
 */
package com.alvero.di;

import com.alvero.resource.ResourceLoader;
import com.alvero.ui.icon.IconLoader;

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
public final class IconLoaderFactory implements Factory<IconLoader> {
  // Read on every get() call, so whether the loader is fresh or reused depends on this provider.
  private final Provider<ResourceLoader> settingsProvider;

  public IconLoaderFactory(Provider<ResourceLoader> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public IconLoader get() {
    return provideIconLoader(settingsProvider.get());
  }

  public static IconLoaderFactory create(Provider<ResourceLoader> settingsProvider) {
    return new IconLoaderFactory(settingsProvider);
  }

  public static IconLoader provideIconLoader(ResourceLoader settings) {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideIconLoader(settings));
  }
}
