/*
 * Declares how the API component builds its objects from two directory files that another module
 * supplies. The config directory feeds one ConfigStore, which together with one SaveManager backs
 * both FilterManager and PreferenceStore. The app home feeds the EULA gate and the license holder.
 * The license side is a chain: PreferenceStore builds ProfilerContext, which builds
 * ActivationService, which together with the DisposableContainer and the app home builds
 * FileActivation. Every method carries ApiScope, so each object exists once per component.
 */
package com.alvero.api;

import com.alvero.settings.ProfilerContext;
import com.alvero.ui.FilterManager;
import com.alvero.injection.SaveManager;
import com.alvero.injection.ConfigStore;
import com.alvero.injection.ConfigLocation;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.eula.EulaGate;
import com.alvero.eula.UnacceptedEulaGate;
import com.alvero.license.LicenseHolder;
import com.alvero.license.ActivationService;
import com.alvero.license.FileActivation;
import com.alvero.registry.PreferenceStore;

import dagger.Module;
import dagger.Provides;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static provider methods, so the component never needs an instance of this module.
 */
@SuppressWarnings("unused")
@Module
public class ApiModule {
  /**
   * The API component always gets a UnacceptedEulaGate built on the app home directory.
   */
  @NotNull
  @ApiScope
  @Provides
  public static EulaGate provideEulaManager(@ConfigLocation(location = ConfigLocation.PathKind.APP_HOME) @NotNull File appHome) {
    return new UnacceptedEulaGate(appHome);
  }

  @NotNull
  @ApiScope
  @Provides
  static ConfigStore provideXmlConfigs(@ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR) @NotNull File configDir) {
    // The store is built on the CONFIG_DIR file, and no other method here reads that directory.
    return new ConfigStore(configDir);
  }

  /**
   * Scoped, so FilterManager and PreferenceStore below receive the same SaveManager and
   * ConfigStore instances.
   */
  @ApiScope
  @Provides
  @NotNull
  static SaveManager provideSaver() {
    return new SaveManager();
  }

  @ApiScope
  @Provides
  @NotNull
  public static FilterManager provideFilterManager(
      @NotNull ConfigStore configs,
      @NotNull SaveManager saver
  ) {
    // No method in this module asks for FilterManager, so it is reached only through the component
    // getter.
    return new FilterManager(configs, saver);
  }

  @ApiScope
  @Provides
  @NotNull
  static DisposableContainer provideDisposer() {
    // Takes no inputs, and only provideLicenseManager consumes it.
    return new DisposableContainer();
  }

  @ApiScope
  @Provides
  @NotNull
  static PreferenceStore provideRegistry(
      @NotNull ConfigStore configs,
      @NotNull SaveManager saver
  ) {
    return new PreferenceStore(configs, saver);
  }

  @NotNull
  @ApiScope
  @Provides
  public static ProfilerContext provideAppSettings(@NotNull PreferenceStore registry) {
    // Sits between PreferenceStore and ActivationService in the license chain, and nothing else
    // here consumes it.
    return new ProfilerContext(registry);
  }
  
  @NotNull
  @ApiScope
  @Provides
  public static ActivationService provideLicenseWebServices(@NotNull ProfilerContext appSettings) {
    return new ActivationService(appSettings);
  }

  /**
   * The license check depends on the app home directory, the shared DisposableContainer and a ActivationService
   * built from the settings, which come from the preference store.
   */
  @NotNull
  @ApiScope
  @Provides
  public static LicenseHolder provideLicenseManager(
      @ConfigLocation(location = ConfigLocation.PathKind.APP_HOME) @NotNull File appHome,
      @NotNull DisposableContainer disposer,
      @NotNull ActivationService licenseWebServices)
  {
    // The concrete FileActivation is returned typed as LicenseHolder, so changing it here changes
    // what getLicenseManager hands out.
    return new FileActivation(appHome, disposer, licenseWebServices);
  }
}
