/*
 * Defines the "Quick info" view tab, offered whenever the context has data. createView builds the
 * quick-info panel from the snapshot and the context, pads it with an empty border and registers a
 * "Quick info" message item on the panel.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.ActionResources;
import com.alvero.ui.MessageItem;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ae.inspect.QuickInfoPanels;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class QuickInfoTab extends ViewTab {
  @NotNull
  private final ServiceComponent snapshot;

  public QuickInfoTab(@NotNull ServiceComponent snapshot) {
    super("Quick info");
    setDescription("Quick info on object(s) selected in the upper table");
    this.snapshot = snapshot;
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  public @Guarded boolean isApplicable(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    return ContextQueries.hasData(context);
  }

  @Override
  public @Guarded @NotNull JComponent createView(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    JPanel result = QuickInfoPanels.createQuickInfo(snapshot, context);
    // Insets are 10 pixels top, 10 left, 5 bottom and 0 right.
    result.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 0));
    // Registers the message item on the returned panel through ActionContexts after the border is
    // set, then returns that same panel.
    ActionContexts.addItem(result, new MessageItem(ActionResources.quickInfo, "Quick info"));
    return result;
  }
}
