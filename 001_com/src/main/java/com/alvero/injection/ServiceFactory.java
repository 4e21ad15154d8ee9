/*
 * Supplies an ArrayPool from AppModule.provideSystemInfo, which takes no inputs. The factory
 * therefore has no fields, and one shared instance serves every caller.
 */
package com.alvero.injection;

import com.alvero.marker.ArrayPool;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class ServiceFactory implements Factory {
  @Override
  public Object get() {
    return provideServiceInstance();
  }

  public static ServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ArrayPool provideService() {
    return Preconditions.checkNotNullFromProvides(AppModule.provideSystemInfo());
  }

  public ArrayPool provideServiceInstance() {
    return provideService();
  }

  /**
   * The JVM initializes this holder class once, on first access from create(), so every create()
   * call returns the same ServiceFactory.
   */
  private static final class InstanceHolder {
    static final ServiceFactory INSTANCE = new ServiceFactory();
  }
}
