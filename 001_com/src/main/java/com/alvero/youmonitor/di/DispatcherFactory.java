/*
 * Supplies UpdateChecker objects to the graph. get() resolves five dependencies and forwards them
 * to provideDispatcher, which delegates to AppModule.provideDispatcher and rejects a null result
 * through Preconditions.checkNotNullFromProvides. The factory holds only providers and no checker
 * instance, so every get() builds a fresh UpdateChecker from whatever the providers return at that
 * moment.
 */
package com.alvero.youmonitor.di;

import com.alvero.di.Terminator;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.time.TimeSource;
import com.alvero.ak.notification.MessageSink;
import com.alvero.update.UpdateChecker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class DispatcherFactory implements Factory<UpdateChecker> {
  /**
   * Declared in the same order as AppModule.provideDispatcher's parameters; get() and create()
   * rely on that ordering.
   */
  private final Provider<Terminator> profileStoreProvider;

  private final Provider<PreferenceStore> engineProvider;

  private final Provider<MessageSink> bridgeProvider;

  private final Provider<TimeSource> timeSourceProvider;

  private final Provider<AppSettings> settingsProvider;

  public DispatcherFactory(
      Provider<Terminator> profileStoreProvider,
      Provider<PreferenceStore> engineProvider,
      Provider<MessageSink> bridgeProvider,
      Provider<TimeSource> timeSourceProvider,
      Provider<AppSettings> settingsProvider) {
    this.profileStoreProvider = profileStoreProvider;
    this.engineProvider = engineProvider;
    this.bridgeProvider = bridgeProvider;
    this.timeSourceProvider = timeSourceProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * The providers are resolved left to right. The Terminator is obtained first, so any side
   * effects of building it happen before the bridge or the settings are requested.
   */
  @Override
  public UpdateChecker get() {
    return provideDispatcher(
        profileStoreProvider.get(),
        engineProvider.get(),
        bridgeProvider.get(),
        timeSourceProvider.get(),
        settingsProvider.get());
  }

  public static DispatcherFactory create(
      Provider<Terminator> profileStoreProvider,
      Provider<PreferenceStore> engineProvider,
      Provider<MessageSink> bridgeProvider,
      Provider<TimeSource> timeSourceProvider,
      Provider<AppSettings> settingsProvider) {
    return new DispatcherFactory(
        profileStoreProvider, engineProvider, bridgeProvider, timeSourceProvider, settingsProvider);
  }

  /**
   * Usable without a factory instance. The argument order must match AppModule.provideDispatcher
   * exactly, because two parameters of the same type would not be caught if swapped.
   */
  public static UpdateChecker provideDispatcher(
      Terminator profileStore,
      PreferenceStore engine,
      MessageSink bridge,
      TimeSource timeSource,
      AppSettings settings) {
    return Preconditions.checkNotNullFromProvides(
        AppModule.provideDispatcher(profileStore, engine, bridge, timeSource, settings));
  }
}
