/*
 * Builds the UsageStatistics binding by taking one value from each of eight providers and passing
 * them to AppModule3.provideMonitor. get() asks every provider again on each call. The File input
 * comes from a qualified binding, the one named in the QualifierMetadata annotation, so the
 * directory that arrives depends on that qualifier and not on the plain File type. The result is
 * rejected if null through checkNotNullFromProvides.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

import com.alvero.appsettings.AppSettings;
import com.alvero.prefs.PreferenceStore;
import com.alvero.settings.Settings;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.notification.MessageSink;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SessionFactory implements Factory<UsageStatistics> {
  private final Provider<RunMode> runModeProvider;

  private final Provider<MessageSink> optionsProvider;

  private final Provider<PreferenceStore> profilerProvider;

  private final Provider<Settings> settingsProvider;

  // Supplies the qualified directory; binding a different File under that qualifier changes the
  // path handed to provideMonitor.
  private final Provider<File> dirProvider;

  private final Provider<SaveManager> saverProvider;

  // Despite its name, this provider supplies the Disposer.
  private final Provider<Disposer> configProvider;

  private final Provider<AppSettings> logProvider;

  public SessionFactory(Provider<RunMode> runModeProvider, Provider<MessageSink> optionsProvider,
      Provider<PreferenceStore> profilerProvider, Provider<Settings> settingsProvider,
      Provider<File> dirProvider, Provider<SaveManager> saverProvider,
      Provider<Disposer> configProvider, Provider<AppSettings> logProvider) {
    this.runModeProvider = runModeProvider;
    this.optionsProvider = optionsProvider;
    this.profilerProvider = profilerProvider;
    this.settingsProvider = settingsProvider;
    this.dirProvider = dirProvider;
    this.saverProvider = saverProvider;
    this.configProvider = configProvider;
    this.logProvider = logProvider;
  }

  @Override
  public UsageStatistics get() {
    // Values are passed by position and must keep provideSession's order: run mode, message sink,
    // preference store, settings, directory, save manager, disposer, app settings.
    return provideSession(runModeProvider.get(), optionsProvider.get(), profilerProvider.get(), settingsProvider.get(), dirProvider.get(), saverProvider.get(), configProvider.get(), logProvider.get());
  }

  public static SessionFactory create(Provider<RunMode> runModeProvider,
      Provider<MessageSink> optionsProvider, Provider<PreferenceStore> profilerProvider,
      Provider<Settings> settingsProvider, Provider<File> dirProvider,
      Provider<SaveManager> saverProvider, Provider<Disposer> configProvider,
      Provider<AppSettings> logProvider) {
    return new SessionFactory(runModeProvider, optionsProvider, profilerProvider, settingsProvider, dirProvider, saverProvider, configProvider, logProvider);
  }

  public static UsageStatistics provideSession(RunMode runMode, MessageSink options,
      PreferenceStore profiler, Settings settings, File dir, SaveManager saver, Disposer config,
      AppSettings log) {
    // A null from provideMonitor throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(AppModule3.provideMonitor(runMode, options, profiler, settings, dir, saver, config, log));
  }
}
