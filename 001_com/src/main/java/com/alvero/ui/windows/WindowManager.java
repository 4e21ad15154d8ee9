package com.alvero.ui.windows;

import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.popup.PopupHost;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the application's main window and, through it, to the dialogs it shows.
 */
public final class WindowManager {
  /**
   * Created eagerly at class load, so getInstance needs no locking.
   */
  private static final WindowManager INSTANCE = new WindowManager();

  private WindowManager() {
  }

  public static @NotNull WindowManager getInstance() {
    return INSTANCE;
  }

  /** The main window; it must exist. */
  public @NotNull PopupHost getMainWindow() {
    // Looked up on every call rather than cached.
    return MainFrameManager.getInstance().requireFrame();
  }
}
