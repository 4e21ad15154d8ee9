/*
 * Builds a BrokerEula from a File and a ResourceOpener through AppModule.provideDataStore, with
 * qualifier metadata naming ConfParam. Both values come from providers resolved on each request,
 * the File first. get() returns Object and forwards to provideInstance().
 */
package com.alvero.injection;

import com.alvero.eula.BrokerEula;
import com.alvero.resource.ResourceOpener;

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
public final class ProfilerConfigFactory implements Factory {
  /**
   * No existence or readability check is made on the File here; it is passed on as received.
   */
  private final Provider<File> configFile;

  private final Provider<ResourceOpener> configSettings;

  private ProfilerConfigFactory(Provider<File> configFile,
      Provider<ResourceOpener> configSettings) {
    this.configFile = configFile;
    this.configSettings = configSettings;
  }

  public BrokerEula provideInstance() {
    return provideProfilerConfig(configFile.get(), configSettings.get());
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public static ProfilerConfigFactory create(Provider<File> configFile,
      Provider<ResourceOpener> configSettings) {
    return new ProfilerConfigFactory(configFile, configSettings);
  }

  /**
   * Lets a caller supply both values directly; a null from the module method becomes a
   * NullPointerException.
   */
  public static BrokerEula provideProfilerConfig(File configFile, ResourceOpener configSettings) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideDataStore(configFile, configSettings));
  }
}
