package com.alvero.util;

import com.alvero.support.SystemProperties;

/**
 * The settings of {@link SystemProperties} under the name that some views read them by.
 */
public final class ConfigKey extends SystemProperties {
  /**
   * Never instantiated; the settings are read through the class name.
   */
  private ConfigKey() {
  }
}
