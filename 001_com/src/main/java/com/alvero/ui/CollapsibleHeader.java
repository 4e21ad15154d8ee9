package com.alvero.ui;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolButton;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.context.ActionContext;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A header line over a panel: the title component on the left, and a cross button on the right
 * that runs the close action.
 */
public class CollapsibleHeader<T extends JComponent> extends JPanel {
  /**
   * Null until setTitle; kept so a later setTitle can remove the previous component.
   */
  @Nullable private T title;
  /**
   * Null means the cross button does nothing. It is read on each click, so it can be set after
   * construction.
   */
  @Nullable private Runnable closeAction;

  public CollapsibleHeader() {
    super(new BorderLayout());
    add(createCloseButton(() -> {
      // Read once, so the null check and the call see the same value.
      Runnable action = closeAction;
      if (action != null) action.run();
    }), BorderLayout.EAST);
  }

  public void setTitle(@NotNull T title) {
    if (this.title != null) remove(this.title);
    this.title = title;
    add(title, BorderLayout.CENTER);
    revalidate();
  }

  public void setCloseAction(@Nullable Runnable closeAction) {
    this.closeAction = closeAction;
  }

  /** The cross button of closable tabs (ClosableTabPane's TabHeader), running the given action. */
  @NotNull
  static ToolButton createCloseButton(@NotNull Runnable onClose) {
    final AppAction action = new AppAction() {
      @Override
      public void perform(@NotNull ActionContext context) {
        onClose.run();
      }
    };
    // A cross of size 8 inside a 16 by 16 icon area.
    action.setSmallIcon(new CrossIcon(8, ThemeColors.toolButtonTheme.getDefaultColors()));
    action.setIconSize(new Dimension(16, 16));
    return new ToolButton(action);
  }
}
