package com.alvero.ae.actions;

import com.alvero.annotations.NotNull;

/** The sections of a row's context menu (ActionContext.menuFor); each key keeps its items together. */
public final class MenuKeys {
  /** The objects that the clicked events refer to. */
  @NotNull public static final MenuKeys EVENT_OBJECTS = new MenuKeys("Event objects");

  @NotNull private final String name;

  private MenuKeys(@NotNull String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
