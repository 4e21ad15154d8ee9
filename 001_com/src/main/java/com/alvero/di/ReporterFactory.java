/*
 * Creates an UpdateChecker for the injector from five provided dependencies and hands them to
 * AppModule3.provideProbeRegistry, which performs the construction. Each get() call takes a fresh
 * value from every provider, so any sharing comes from how those providers are bound. The result
 * passes through checkNotNullFromProvides, so a null from the module method surfaces as an
 * exception at injection time. The static create and provideReporter methods build either a
 * reusable factory or a single instance without one.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import com.alvero.appsettings.AppSettings;
import com.alvero.prefs.PreferenceStore;
import com.alvero.settings.Settings;
import com.alvero.ak.notification.MessageSink;
import com.alvero.update.UpdateChecker;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReporterFactory implements Factory<UpdateChecker> {
  private final Provider<Terminator> exitProvider;

  private final Provider<PreferenceStore> profilerProvider;

  private final Provider<MessageSink> optionsProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<AppSettings> logProvider;

  public ReporterFactory(Provider<Terminator> exitProvider,
      Provider<PreferenceStore> profilerProvider, Provider<MessageSink> optionsProvider,
      Provider<Settings> settingsProvider, Provider<AppSettings> logProvider) {
    this.exitProvider = exitProvider;
    this.profilerProvider = profilerProvider;
    this.optionsProvider = optionsProvider;
    this.settingsProvider = settingsProvider;
    this.logProvider = logProvider;
  }

  @Override
  public UpdateChecker get() {
    // Arguments are positional: terminator, preference store, message sink, settings and app
    // settings must stay in this order to match provideReporter.
    return provideReporter(exitProvider.get(), profilerProvider.get(), optionsProvider.get(), settingsProvider.get(), logProvider.get());
  }

  public static ReporterFactory create(Provider<Terminator> exitProvider,
      Provider<PreferenceStore> profilerProvider, Provider<MessageSink> optionsProvider,
      Provider<Settings> settingsProvider, Provider<AppSettings> logProvider) {
    return new ReporterFactory(exitProvider, profilerProvider, optionsProvider, settingsProvider, logProvider);
  }

  public static UpdateChecker provideReporter(Terminator exit, PreferenceStore profiler,
      MessageSink options, Settings settings, AppSettings log) {
    return Preconditions.checkNotNullFromProvides(AppModule3.provideProbeRegistry(exit, profiler, options, settings, log));
  }
}
