/*
 * Callback for settings changes. onChange does nothing by default, so an implementer overrides it
 * only where needed.
 */
package com.alvero.settings;

public interface SettingsListener {
  default void onChange() {
  }
}
