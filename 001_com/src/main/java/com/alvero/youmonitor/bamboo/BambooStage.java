/*
 * Models a Bamboo stage by its name only, with no metadata or status, so its table context is a
 * single Stage name row and both describe and getDisplayName return that name.
 */
package com.alvero.youmonitor.bamboo;

import com.alvero.annotations.NotNull;
import com.alvero.support.TextTable;

public final class BambooStage extends BambooEntity {
  @NotNull public final String stageName;

  public BambooStage(long id, @NotNull String stageName) {
    super(id);
    this.stageName = stageName;
  }

  @Override @NotNull public String describe() {
    return stageName;
  }

  @Override public void validateContext(@NotNull TextTable table) {
    table.add("Stage name", stageName);
  }

  @Override @NotNull public String getDisplayName() {
    return stageName;
  }
}
