/*
 * Immutable pairing of a name and an icon with the InstructionsBase whose writer
 * RepositorySetupStep calls after it creates the repository.
 */
package com.alvero.youmonitor.setup;

import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.annotations.NotNull;

public final class RepositoryEntry {
  @NotNull
  public final HiDpiIcon settings;
  @NotNull
  final String repoName;
  @NotNull
  final InstructionsBase instructions;

  RepositoryEntry(@NotNull String repoName, @NotNull HiDpiIcon settings, @NotNull InstructionsBase instructions) {
    this.settings = settings;
    this.repoName = repoName;
    this.instructions = instructions;
  }
}
