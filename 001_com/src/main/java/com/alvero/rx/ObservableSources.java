package com.alvero.rx;

/**
 * {@link ObservableUtils} under the name that the events action uses.
 */
public final class ObservableSources extends ObservableUtils {
  /**
   * Not instantiable; the class only gives ObservableUtils' static members this second name.
   */
  private ObservableSources() {
  }
}
