/*
 * Supplies MessageSink objects: get() resolves a Manager and passes it to AppModule.provideBridge,
 * and a null result is rejected with Preconditions.checkNotNullFromProvides.
 */
package com.alvero.youmonitor.di;

import com.alvero.ak.notification.MessageSink;
import com.alvero.youmonitor.core.Manager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.alvero.youmonitor.app.YmScope")
@QualifierMetadata
@DaggerGenerated
public final class BridgeFactory implements Factory<MessageSink> {
  private final Provider<Manager> managerProvider;

  public BridgeFactory(Provider<Manager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public MessageSink get() {
    return provideBridge(managerProvider.get());
  }

  public static BridgeFactory create(Provider<Manager> managerProvider) {
    return new BridgeFactory(managerProvider);
  }

  /**
   * Resolving a Manager through the provider can run provideManager, which also reassigns
   * ColumnSpec.manager.
   */
  public static MessageSink provideBridge(Manager manager) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideBridge(manager));
  }
}
