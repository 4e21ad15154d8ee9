/*
 * Supplies Launcher objects: get() resolves an IconLoader and an IconSet and passes them to
 * AppModule.provideLauncher. A null result is rejected through
 * Preconditions.checkNotNullFromProvides.
 */
package com.alvero.youmonitor.di;

import com.alvero.ui.IconSet;
import com.alvero.ui.icon.IconLoader;
import com.alvero.youmonitor.core.Launcher;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class LauncherFactory implements Factory<Launcher> {
  /**
   * The IconLoader is resolved before the IconSet in get(), matching the parameter order of
   * provideLauncher.
   */
  private final Provider<IconLoader> adGraphProvider;

  private final Provider<IconSet> sessionProvider;

  public LauncherFactory(
      Provider<IconLoader> adGraphProvider, Provider<IconSet> sessionProvider) {
    this.adGraphProvider = adGraphProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public Launcher get() {
    return provideLauncher(adGraphProvider.get(), sessionProvider.get());
  }

  public static LauncherFactory create(
      Provider<IconLoader> adGraphProvider, Provider<IconSet> sessionProvider) {
    return new LauncherFactory(adGraphProvider, sessionProvider);
  }

  /**
   * Each call constructs a new Launcher from the two given objects.
   */
  public static Launcher provideLauncher(IconLoader adGraph, IconSet session) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideLauncher(adGraph, session));
  }
}
