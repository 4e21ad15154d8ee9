/*
 * Supplies UsageStatistics objects to the graph. get() resolves seven dependencies, including the
 * CONFIG_DIR-qualified File, and passes them to provideSessionManager. provideSessionManager
 * delegates to AppModule.provideSessionManager and rejects a null result through
 * Preconditions.checkNotNullFromProvides. Every call builds a new GraphNode and also overwrites
 * the static UsageStatistics.instance, so the order in which factories are used decides which
 * object that field holds.
 */
package com.alvero.youmonitor.di;

import com.alvero.di.Disposer;
import com.alvero.di.SaveManager;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.statistics.UsageStatistics;
import com.alvero.time.TimeSource;
import com.alvero.ak.notification.MessageSink;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata({
    "com.alvero.app.ConfParam"
})
@DaggerGenerated
public final class SessionManagerFactory implements Factory<UsageStatistics> {
  // Resolving the bridge can also create the Manager behind it, because MessageSink is built from
  // a Manager.
  private final Provider<MessageSink> bridgeProvider;

  private final Provider<PreferenceStore> engineProvider;

  private final Provider<TimeSource> timeSourceProvider;

  // This File carries the CONFIG_DIR qualifier, which the class records among its qualifiers.
  private final Provider<File> fileProvider;

  private final Provider<SaveManager> saveManagerProvider;

  private final Provider<Disposer> disposerProvider;

  private final Provider<AppSettings> settingsProvider;

  public SessionManagerFactory(
      Provider<MessageSink> bridgeProvider,
      Provider<PreferenceStore> engineProvider,
      Provider<TimeSource> timeSourceProvider,
      Provider<File> fileProvider,
      Provider<SaveManager> saveManagerProvider,
      Provider<Disposer> disposerProvider,
      Provider<AppSettings> settingsProvider) {
    this.bridgeProvider = bridgeProvider;
    this.engineProvider = engineProvider;
    this.timeSourceProvider = timeSourceProvider;
    this.fileProvider = fileProvider;
    this.saveManagerProvider = saveManagerProvider;
    this.disposerProvider = disposerProvider;
    this.settingsProvider = settingsProvider;
  }

  // The seven providers are resolved in declaration order before anything is built, so a failure
  // in any one of them stops construction and leaves UsageStatistics.instance unchanged.
  @Override
  public UsageStatistics get() {
    return provideSessionManager(
        bridgeProvider.get(),
        engineProvider.get(),
        timeSourceProvider.get(),
        fileProvider.get(),
        saveManagerProvider.get(),
        disposerProvider.get(),
        settingsProvider.get());
  }

  public static SessionManagerFactory create(
      Provider<MessageSink> bridgeProvider,
      Provider<PreferenceStore> engineProvider,
      Provider<TimeSource> timeSourceProvider,
      Provider<File> fileProvider,
      Provider<SaveManager> saveManagerProvider,
      Provider<Disposer> disposerProvider,
      Provider<AppSettings> settingsProvider) {
    return new SessionManagerFactory(
        bridgeProvider,
        engineProvider,
        timeSourceProvider,
        fileProvider,
        saveManagerProvider,
        disposerProvider,
        settingsProvider);
  }

  // The parameters follow AppModule.provideSessionManager's order, not the GraphNode constructor's
  // order. For example, the file is fourth here but first for GraphNode, and AppModule does that
  // reordering.
  public static UsageStatistics provideSessionManager(
      MessageSink bridge,
      PreferenceStore engine,
      TimeSource timeSource,
      File file,
      SaveManager saveManager,
      Disposer disposer,
      AppSettings settings) {
    return Preconditions.checkNotNullFromProvides(
        AppModule.provideSessionManager(
            bridge, engine, timeSource, file, saveManager, disposer, settings));
  }
}
