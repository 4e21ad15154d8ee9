/*
 * Dagger Factory that builds an ActionDispatcher. get() resolves eight providers, from a UiMode to
 * a ProfilerContext, and passes the values in declaration order to
 * AppModule.provideAgentConnection through the static provideSession. Its qualifier metadata names
 * ConfParam, the same qualifier that AppHomeFactory's File carries, and its scope metadata names
 * ProfilerScope.
 */
package com.alvero.injection;

import com.alvero.settings.ProfilerContext;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.registry.PreferenceStore;
import com.alvero.proxy.ProxySettings;
import com.alvero.toast.ToastManager;
import com.alvero.ag.disposal.DisposableContainer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
public final class SessionFactory implements Factory<ActionDispatcher> {
  private final Provider<UiMode> mode;

  private final Provider<ToastManager> options;

  private final Provider<PreferenceStore> eventBus;

  private final Provider<ProxySettings> settings;

  /**
   * appHome is a Provider<File>, the same type that AppHomeFactory supplies.
   */
  private final Provider<File> appHome;

  private final Provider<SaveManager> logger;

  private final Provider<DisposableContainer> statistics;

  private final Provider<ProfilerContext> resources;

  /**
   * Private, so instances come only from create, which stores the providers without resolving
   * them.
   */
  private SessionFactory(Provider<UiMode> mode, Provider<ToastManager> options,
      Provider<PreferenceStore> eventBus, Provider<ProxySettings> settings, Provider<File> appHome,
      Provider<SaveManager> logger, Provider<DisposableContainer> statistics,
      Provider<ProfilerContext> resources) {
    this.mode = mode;
    this.options = options;
    this.eventBus = eventBus;
    this.settings = settings;
    this.appHome = appHome;
    this.logger = logger;
    this.statistics = statistics;
    this.resources = resources;
  }

  /**
   * Every call resolves all eight providers again, in constructor order, before calling
   * provideSession.
   */
  @Override
  public ActionDispatcher get() {
    return provideSession(mode.get(), options.get(), eventBus.get(), settings.get(), appHome.get(), logger.get(), statistics.get(), resources.get());
  }

  public static SessionFactory create(Provider<UiMode> mode, Provider<ToastManager> options,
      Provider<PreferenceStore> eventBus, Provider<ProxySettings> settings, Provider<File> appHome,
      Provider<SaveManager> logger, Provider<DisposableContainer> statistics,
      Provider<ProfilerContext> resources) {
    return new SessionFactory(mode, options, eventBus, settings, appHome, logger, statistics, resources);
  }

  /**
   * Being static, it can be called with values already resolved. A null from
   * provideAgentConnection raises a NullPointerException instead of being returned.
   */
  public static ActionDispatcher provideSession(UiMode mode, ToastManager options,
      PreferenceStore eventBus, ProxySettings settings, File appHome, SaveManager logger,
      DisposableContainer statistics, ProfilerContext resources) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideAgentConnection(mode, options, eventBus, settings, appHome, logger, statistics, resources));
  }
}
