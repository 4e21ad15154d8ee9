/*
 * Builds the XmlConfigStore from a File read off its provider on each get() call and passes it to
 * AppModule2.provideXmlConfigs, which wraps that directory in a new store. The store it returns is
 * one of the two inputs RegistryFactory needs.
 */
package com.alvero.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.app.CoreScope")
@QualifierMetadata("com.alvero.app.ConfParam")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class XmlConfigsFactory implements Factory<XmlConfigStore> {
  // Must deliver the CONFIG_DIR directory, because a provider of the APP_HOME File would also
  // type-check.
  private final Provider<File> fileProvider;

  public XmlConfigsFactory(Provider<File> fileProvider) {
    this.fileProvider = fileProvider;
  }

  @Override
  public XmlConfigStore get() {
    return provideXmlConfigs(fileProvider.get());
  }

  public static XmlConfigsFactory create(Provider<File> fileProvider) {
    return new XmlConfigsFactory(fileProvider);
  }

  public static XmlConfigStore provideXmlConfigs(File file) {
    return Preconditions.checkNotNullFromProvides(AppModule2.provideXmlConfigs(file));
  }
}
