package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

/**
 * The alternate open-in-IDE action (F8) under the name the Window menu uses, so that its shortcut
 * works even where the open-in-IDE group does not list it.
 */
public class InstallerOptionsAction extends AlternateOpenInIdeAction {
  /**
   * This adds nothing to AlternateOpenInIdeAction; all behavior comes from the superclass.
   */
  public InstallerOptionsAction(@NotNull ServiceComponent session) {
    super(session);
  }
}
