/*
 * Rebuilt on every prepare: the group clears itself and adds the primary action, then adds the
 * alternate action only when target resolution yields exactly two targets.
 */
package com.alvero.installer;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

import java.util.ArrayList;

public class OpenInIdeGroup extends ActionGroup {

  @NotNull
  private final ServiceComponent session;

  public OpenInIdeGroup(@NotNull ServiceComponent session) {
    this.session = session;
  }

  @Override
  public final void prepare(@NotNull ActionContext context) {
    clear();
    addAction(new OpenInIdeAction(this.session));
    // Targets are resolved here and again in each action's own prepare; resolution can throw when
    // more than two remain.
    ArrayList<OpenInIdeAction.Target> all = OpenInIdeAction.resolveTargets(this.session, context);
    if (all.size() == 2) {
      addAction(new AlternateOpenInIdeAction(this.session));
    }
  }
}
