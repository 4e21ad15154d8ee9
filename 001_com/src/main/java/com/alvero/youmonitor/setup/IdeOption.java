/*
 * Holds, in final fields, one build option's tile caption and icon and the TemplateGenerator that
 * writes its setup instructions.
 */
package com.alvero.youmonitor.setup;

import com.alvero.ui.icon.ImageSet;

import org.jetbrains.annotations.NotNull;

public final class IdeOption {
  @NotNull public final ImageSet icon;
  @NotNull final String label;
  @NotNull final TemplateGenerator instructions;

  IdeOption(@NotNull String label, @NotNull ImageSet icon, @NotNull TemplateGenerator instructions) {
    this.icon = icon;
    this.label = label;
    this.instructions = instructions;
  }
}
