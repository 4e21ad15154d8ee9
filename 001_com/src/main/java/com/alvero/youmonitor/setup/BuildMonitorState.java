/*
 * Wizard state holding the chosen IDE option, or null when none is chosen.
 */
package com.alvero.youmonitor.setup;

import org.jetbrains.annotations.Nullable;

final class BuildMonitorState {
  @Nullable IdeOption selected;
}
