/*
 * Mutable holder for the plugin a wizard step acts on; null until something sets it.
 */
package com.alvero.installer;

import com.alvero.annotations.Nullable2;

final class PluginRef {
    @Nullable2
    Plugin<?> plugin;
}
