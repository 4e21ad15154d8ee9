/*
 * Base for menu items that act only in CPU or allocation profiling modes: update rejects a null
 * context, then passes it to the subclass's performForMode or disables the item.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ProfilingMode;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionUtils;
import com.alvero.ui.menu.AbstractMenuItem;

public abstract class ProfileModeAction
  extends AbstractMenuItem
{
  @Override
  public final void update(@NotNull ActionContext context)
  {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (isModeSupported(context)) {
      performForMode(context);
    } else {
      // Only this branch sets the enabled state, so re-enabling is left to performForMode.
      setEnabled(false);
    }
  }
  
  public abstract void performForMode(@NotNull ActionContext context);
  
  public boolean isModeSupported(@NotNull ActionContext context)
  {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ProfilingMode mode = ActionUtils.getMode(context);
    // Any other mode, including null, yields false.
    return (mode == ProfilingMode.CPU) || (mode == ProfilingMode.ALLOCATIONS);
  }
}
