package com.alvero.ui.popup;

import com.alvero.ae.popup.MainFrameManager;
import com.alvero.annotations.Nullable2;

/**
 * Publishes the application's main frame service for code that cannot receive it by injection;
 * AppModule sets it once per component scope.
 */
public final class PopupContext {
  /**
   * Null until first set; each later assignment replaces it for every reader.
   */
  @Nullable2
  public static MainFrameManager<?> mainService;

  private PopupContext() {
  }
}
