package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

/**
 * The "Tools" section of the menus and popups: the open-in-IDE group under the name the menu
 * factory uses.
 */
public class ToolsMenu extends OpenInIdeGroup {
  public ToolsMenu(@NotNull ServiceComponent session) {
    // This adds nothing to OpenInIdeGroup; all behavior comes from the superclass.
    super(session);
  }
}
