/*
 * Mutable state shared by the wizard steps; RepositorySetupStep requires entry to be non-null when
 * it validates.
 */
package com.alvero.youmonitor.setup;

import com.alvero.annotations.Nullable;

final class SetupState {
  @Nullable
  RepositoryEntry entry;
}
