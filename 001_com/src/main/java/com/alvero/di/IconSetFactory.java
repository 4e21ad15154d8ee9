/*
 * Last step of the icon chain, in which a ResourceLoader feeds an IconLoader. The IconLoader taken
 * from this factory's provider is passed to AppModule2.provideIconSet to build the IconSet. A null
 * result from the module raises an exception instead of reaching callers.
 */
package com.alvero.di;

import com.alvero.ui.IconSet;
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
public final class IconSetFactory implements Factory<IconSet> {
  // Queried once per get() call.
  private final Provider<IconLoader> iconLoaderProvider;

  public IconSetFactory(Provider<IconLoader> iconLoaderProvider) {
    this.iconLoaderProvider = iconLoaderProvider;
  }

  @Override
  public IconSet get() {
    return provideIconSet(iconLoaderProvider.get());
  }

  public static IconSetFactory create(Provider<IconLoader> iconLoaderProvider) {
    return new IconSetFactory(iconLoaderProvider);
  }

  public static IconSet provideIconSet(IconLoader iconLoader) {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideIconSet(iconLoader));
  }
}
