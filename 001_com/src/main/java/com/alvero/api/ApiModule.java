package com.alvero.api;

import com.alvero.snapshotsettings.AppSettings;
import com.alvero.ui.FilterManager;
import com.alvero.di.SaveManager;
import com.alvero.di.XmlConfigStore;
import com.alvero.di.ConfParam;
import com.alvero.di.Disposer;
import com.alvero.eula.EulaMarker;
import com.alvero.eula.RejectingEula;
import com.alvero.license.LicenseCheckBase;
import com.alvero.license.LicenseStore;
import com.alvero.license.ActivationFileTask;
import com.alvero.registry.PreferenceStore;

import dagger.Module;
import dagger.Provides;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
@Module
public class ApiModule {
  /**
   * The API component always gets a RejectingEula built on the app home directory.
   */
  @NotNull
  @ApiScope
  @Provides
  public static EulaMarker provideEulaManager(@ConfParam(type = ConfParam.Type.APP_HOME) @NotNull File appHome) {
    return new RejectingEula(appHome);
  }

  @NotNull
  @ApiScope
  @Provides
  static XmlConfigStore provideXmlConfigs(@ConfParam(type = ConfParam.Type.CONFIG_DIR) @NotNull File configDir) {
    return new XmlConfigStore(configDir);
  }

  /**
   * Scoped, so FilterManager and PreferenceStore below receive the same SaveManager and
   * XmlConfigStore instances.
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
      @NotNull XmlConfigStore configs,
      @NotNull SaveManager saver
  ) {
    return new FilterManager(configs, saver);
  }

  @ApiScope
  @Provides
  @NotNull
  static Disposer provideDisposer() {
    return new Disposer();
  }

  @ApiScope
  @Provides
  @NotNull
  static PreferenceStore provideRegistry(
      @NotNull XmlConfigStore configs,
      @NotNull SaveManager saver
  ) {
    return new PreferenceStore(configs, saver);
  }

  @NotNull
  @ApiScope
  @Provides
  public static AppSettings provideAppSettings(@NotNull PreferenceStore registry) {
    return new AppSettings(registry);
  }
  
  @NotNull
  @ApiScope
  @Provides
  public static LicenseStore provideLicenseWebServices(@NotNull AppSettings appSettings) {
    return new LicenseStore(appSettings);
  }

  /**
   * The license check depends on the app home directory, the shared Disposer and a LicenseStore
   * built from the settings, which come from the preference store.
   */
  @NotNull
  @ApiScope
  @Provides
  public static LicenseCheckBase provideLicenseManager(
      @ConfParam(type = ConfParam.Type.APP_HOME) @NotNull File appHome,
      @NotNull Disposer disposer,
      @NotNull LicenseStore licenseWebServices)
  {
    return new ActivationFileTask(appHome, disposer, licenseWebServices);
  }
}
