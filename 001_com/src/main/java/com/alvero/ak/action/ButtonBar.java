/*
 * Shows the non-separator items of an action group as a row or column of JButtons in a panel with
 * no layout manager. computeSizes gives items that are not own-sized a common length along the bar
 * and every button a common thickness across it; getPreferredSize and doLayout both build on it.
 * Arrow keys move focus between buttons with wrap-around, and a 250 ms timer calls updateItems
 * while the bar is displayable.
 */
package com.alvero.ak.action;

import com.alvero.ae.ai.button.AnimatedButtonUI;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.ui.Dimens;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ButtonBar extends JPanel {
  private final int orientation;
  /**
   * When set, doLayout centres the buttons instead of packing them against the right edge
   * (horizontal) or the top (vertical).
   */
  private boolean centered;
  @NotNull
  private final Timer timer;
  @NotNull
  private final ArrayList<MenuAction> items;
  @NotNull
  private final HashMap<MenuAction, JButton> buttons;

  public ButtonBar(@NotNull ActionGroup group, int orientation) {
    super(null);

    if (!(orientation == SwingConstants.HORIZONTAL || orientation == SwingConstants.VERTICAL)) {
      throw new UnsupportedOsException(orientation);
    }
    this.orientation = orientation;

    MenuAction[] menuItems = MenuHelper.flatten(group).toArray(new MenuAction[0]);

    items = new ArrayList<>(menuItems.length);
    buttons = new HashMap<>(menuItems.length);

    // One listener per direction, shared by all buttons; each finds the focused button itself.
    FocusMoveListener previousFocusListener = new FocusMoveListener(-1);
    FocusMoveListener nextFocusListener = new FocusMoveListener(1);
    for (MenuAction item : menuItems) {
      if (item.getKind() == MenuAction.Kind.SEPARATOR) {
        continue;
      }

      items.add(item);

      JButton button = new JButton(item) {
        // actions of a hidden button are ignored; the armed state is always reset afterwards
        @Override
        protected void fireActionPerformed(ActionEvent event) {
          if (!isShowing()) {
            return;
          }

          try {
            super.fireActionPerformed(event);
          }
          finally {
            getModel().setArmed(false);
          }
        }
      };
      item.setPeer(button);
      button.setDisplayedMnemonicIndex(item.getDisplayedMnemonicIndex());
      ComponentDecorator.getInstance().setText(button, item.getShortDescription());

      if (this.orientation == SwingConstants.HORIZONTAL) {
        // WHEN_FOCUSED bindings: the arrows along the bar's axis act only on the button that holds
        // focus.
        button.registerKeyboardAction(previousFocusListener, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_FOCUSED);
        button.registerKeyboardAction(nextFocusListener, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_FOCUSED);
      }
      else {
        button.registerKeyboardAction(previousFocusListener, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
        button.registerKeyboardAction(nextFocusListener, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
      }

      if (!item.isFocusable()) {
        button.setFocusable(false);
      }
      if (item.isDefault()) {
        // Items marked default flag their button through AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.
        AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.set(button, true);
      }

      add(button);
      buttons.put(item, button);
    }

    // Started by addNotify and stopped by removeNotify; each tick refreshes every item.
    timer = new Timer(250, e -> updateItems());
  }

  /**
   * Takes effect at the next doLayout; this setter requests no relayout itself.
   */
  public final void setCentered(boolean centered) {
    this.centered = centered;
  }

  public @Nullable JButton getButton(@Nullable MenuAction item) {
    return buttons.get(item);
  }

  /**
   * Like getButton, but an item without a button reaches Checks.fail.
   */
  public @NotNull JButton requireButton(@NotNull MenuAction item) {
    JButton button = getButton(item);
    if (button == null) {
      Checks.fail();
    }
    //noinspection ConstantConditions
    return button;
  }

  private int getGap() {
    // Gap between neighbouring buttons: the full scaled base horizontally, half of it vertically.
    return orientation == SwingConstants.HORIZONTAL ? Dimens.SCALED_BASE.value : Dimens.SCALED_BASE.value / 2;
  }

  /**
   * Expects an empty list and fills it with one size per item, in item order. Horizontal example:
   * preferred sizes 60x24, 80x28 and an own-sized 40x24 become 80x28, 80x28 and 40x28. The
   * vertical branch does the same with width and height swapped.
   */
  private void computeSizes(@NotNull ArrayList<Dimension> out) {
    if (!out.isEmpty()) {
      Checks.fail();
    }

    if (orientation == SwingConstants.HORIZONTAL) {
      int maxOwnWidth = 0;
      int maxWidth = 0;
      for (int i = 0; i < items.size(); i++) {
        MenuAction item = items.get(i);
        //noinspection ConstantConditions
        Dimension size = getComponent(i).getPreferredSize();
        out.add(size);

        if (!item.isOwnSized()) {
          maxOwnWidth = Math.max(maxOwnWidth, size.width);
        }
        maxWidth = Math.max(maxWidth, size.height);
      }

      for (int i = items.size() - 1; i >= 0; i--) {
        MenuAction item = items.get(i);
        Dimension size = out.get(i);
        if (!item.isOwnSized()) {
          size.width = maxOwnWidth;
        }
        size.height = maxWidth;
      }
    }
    else {
      int maxOwnHeight = 0;
      int maxHeight = 0;
      for (int i = 0; i < items.size(); i++) {
        MenuAction item = items.get(i);
        //noinspection ConstantConditions
        Dimension size = getComponent(i).getPreferredSize();
        out.add(size);

        if (!item.isOwnSized()) {
          maxOwnHeight = Math.max(maxOwnHeight, size.height);
        }
        maxHeight = Math.max(maxHeight, size.width);
      }

      for (int i = items.size() - 1; i >= 0; i--) {
        MenuAction item = items.get(i);
        Dimension size = out.get(i);
        if (!item.isOwnSized()) {
          size.height = maxOwnHeight;
        }
        size.width = maxHeight;
      }
    }

    if (out.size() != items.size()) {
      Checks.fail();
    }
  }

  @Override
  public @NotNull Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  public @NotNull Dimension getPreferredSize() {
    ArrayList<Dimension> sizes = new ArrayList<>(items.size());
    computeSizes(sizes);

    int dimension0;
    int dimension1 = 0;
    if (orientation == SwingConstants.HORIZONTAL) {
      int count = sizes.size() - 1;
      dimension0 = 0;
      for (int i = count; i >= 0; i--) {
        dimension0 += sizes.get(i).width;
      }

      if (!sizes.isEmpty()) {
        // Gaps come only between buttons: for the three sizes in computeSizes, 80 + 80 + 40 plus
        // two gaps.
        dimension0 += (getGap() * (sizes.size() - 1));
        dimension1 = sizes.get(0).height;
      }
    }
    else {
      int count = sizes.size() - 1;
      dimension0 = 0;
      for (int i = count; i >= 0; i--) {
        dimension1 += sizes.get(i).height;
      }

      if (!sizes.isEmpty()) {
        dimension1 += (getGap() * (sizes.size() - 1));
        // All widths are equal after computeSizes, so the first stands for the whole column.
        dimension0 = sizes.get(0).width;
      }
    }
    return new Dimension(dimension0, dimension1);
  }

  @Override
  public void doLayout() {
    ArrayList<Dimension> sizes = new ArrayList<>(items.size());
    computeSizes(sizes);

    if (orientation == SwingConstants.HORIZONTAL) {
      // Buttons are placed last to first, right to left, each ending a gap before where the next
      // began. Centred, the right edge is (width + preferred) / 2; with width 400 and preferred
      // 216 that is 308, leaving the left edge at 92, the same margin on both sides.
      int start = centered ? (getWidth() + getPreferredSize().width) / 2 : getWidth();
      for (int i = getComponentCount() - 1; i >= 0; i--) {
        JButton button = (JButton)getComponent(i);

        Dimension size = sizes.get(i);
        button.setBounds(start - size.width, 0, size.width, size.height);
        start -= (size.width + getGap());
      }
    }
    else {
      // Vertically the buttons go top to bottom, starting at 0 or, when centred, at half the spare
      // height.
      int start = centered ? (getHeight() - getPreferredSize().height) / 2 : 0;
      int n = getComponentCount();
      for (int i = 0; i < n; i++) {
        JButton button = (JButton)getComponent(i);

        Dimension size = sizes.get(i);
        button.setBounds(0, start, size.width, size.height);
        start += size.height + getGap();
      }
    }
  }

  @Override
  public void addNotify() {
    super.addNotify();
    timer.start();
  }

  @Override
  public void removeNotify() {
    timer.stop();
    super.removeNotify();
  }

  public final void updateItems() {
    ActionContext context = ComponentContextFactory.forComponent(this);
    // Every item refreshes against the bar's own context, last to first.
    for (int i = items.size() - 1; i >= 0; i--) {
      items.get(i).beforeAction(context);
    }
  }

  /**
   * Moves focus one button back (-1) or forward (1); any other direction reaches Checks.fail in
   * the constructor.
   */
  private final class FocusMoveListener implements ActionListener {
    private final int direction;

    public FocusMoveListener(int direction) {
      if (!(direction == -1 || direction == 1)) {
        Checks.fail();
      }
      this.direction = direction;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // With three buttons, forward from index 2 gives (2 + 1 + 3) % 3 = 0 and back from 0 gives
      // (0 - 1 + 3) % 3 = 2; adding the count keeps the index non-negative.
      int componentCount = getComponentCount();
      for (int i = componentCount - 1; i >= 0; i--) {
        if (getComponent(i).isFocusOwner()) {
          // move focus to the neighbouring button, wrapping around at both ends
          //noinspection ConstantConditions
          SwingUtils.requestFocusSafely(getComponent((i + direction + componentCount) % componentCount));
          return;
        }
      }
    }
  }
}
