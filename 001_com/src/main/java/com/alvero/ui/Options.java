package com.alvero.ui;

import com.alvero.ae.calltree.TimeSettings;

/**
 * TimeSettings under the name the snapshot metrics use (Options.millisTimeMode).
 */
public final class Options extends TimeSettings {
  /**
   * Not instantiable; TimeSettings' static members are reached through this name.
   */
  private Options() {
  }
}
