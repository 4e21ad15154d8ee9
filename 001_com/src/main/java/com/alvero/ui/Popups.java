package com.alvero.ui;

import com.alvero.ae.actions.ActionContext;
import com.alvero.annotations.NotNull;

/**
 * Opens the context menus that a click in a table cell builds.
 */
public final class Popups {
  private Popups() {
  }

  /** Shows the context's menu at the click it was made for. */
  public static void show(@NotNull ActionContext ctx) {
    // The context holds the click position, so no coordinates are needed here.
    ctx.show();
  }
}
