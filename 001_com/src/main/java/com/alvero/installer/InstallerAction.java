package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

/**
 * The open-in-IDE action (F7) under the name the menus use: the Window menu, whose accelerators
 * become frame-wide shortcuts, and the "Tools" section of the call tree popup.
 */
public class InstallerAction extends OpenInIdeAction {
  /**
   * This adds nothing to OpenInIdeAction; all behavior comes from the superclass.
   */
  public InstallerAction(@NotNull ServiceComponent session) {
    super(session);
  }
}
