/*
 * Records, along a component's ancestor chain, the tab selected in each ClosableTabPane, TabPanel
 * or TabPanel2, and later re-selects those tabs. Each remember call pushes one chain of
 * RestoreStep objects onto a static list. restoreFocus pops the newest chain and replays its steps
 * from the innermost container outward. Containers are held through weak references, and if any
 * step finds its target collected or no longer displayable, every stored chain is dropped.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;

import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers the tab selection along a component's ancestor chain and restores it later.
 */
public class FocusRestorer {
  /**
   * A stack shared by all callers, with the newest chain last; reset, hasLiveChain and
   * restoreFocus can each empty it.
   */
  private static final ArrayList<ArrayList<RestoreStep>> chains = new ArrayList<>();

  public static void rememberFocus() {
    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    Component permanentFocusOwner = manager.getPermanentFocusOwner();
    // Starts from the permanent focus owner, which ignores temporary focus transfers, and records
    // nothing when no JComponent is found for it.
    JComponent tooltipComponent = ComponentUtils.findAncestorOrSelf(JComponent.class, permanentFocusOwner);
    if (tooltipComponent != null) {
      rememberChain(tooltipComponent);
    }
  }

  public static void rememberFromProvider(@NotNull ActionContext provider) {
    final JComponent component = provider.getComponent();
    rememberChain(component);
  }

  /**
   * @param startComponent Component to start from.
   */
  public static void rememberChain(@NotNull JComponent startComponent) {
    ArrayList<RestoreStep> chain = new ArrayList<>();
    // Walks getParent up to the root, so steps are ordered innermost first; a component with no
    // tab containers above it still pushes an empty chain.
    for (Container component = startComponent; component != null; component = component.getParent()) {
      if (component instanceof ClosableTabPane) {
        ClosableTabPane pane = (ClosableTabPane)component;
        // The index is captured now, so a restore selects the same position even if tabs have
        // changed since; for example, index 2 is re-selected as index 2.
        final int tabIndex = pane.getSelectedIndex();
        chain.add(new RestoreStep(pane, (Consumer<ClosableTabPane>)arg -> arg.setSelectedIndex(tabIndex)));
      } else if (component instanceof TabPanel) {
        TabPanel pane = (TabPanel)component;
        final int tabIndex = pane.getSelectedIndex();
        chain.add(new RestoreStep(pane, (Consumer<TabPanel>)arg -> arg.selectIndex(tabIndex)));
      } else if (component instanceof TabPanel2) {
        TabPanel2 pane = (TabPanel2)component;
        // TabPanel2 is restored by component, held weakly, so a tab closed in the meantime is
        // skipped at restore time; if nothing is selected, no step is added.
        final JComponent selected = pane.getSelected();
        if (selected != null) {
          final WeakReference<JComponent> ref = new WeakReference<>(selected);
          chain.add(new RestoreStep(pane, (Consumer<TabPanel2>)arg -> {
            final JComponent selectedComponent = ref.get();
            if (selectedComponent != null) {
              arg.select(selectedComponent);
            }
          }));
        }
      }
    }

    chains.add(chain);
  }

  public static void reset() {
    chains.clear();
  }

  public static boolean hasLiveChain() {
    if (chains.isEmpty()) {
      return false;
    }

    // Only the newest chain is checked, and an empty chain counts as live.
    ArrayList<RestoreStep> chain = chains.get(chains.size() - 1);
    for (RestoreStep step : chain) {
      if (!step.isTargetShowing()) {
        chains.clear(); // Remove stale chains
        return false;
      }
    }
    return true;
  }

  public static void restoreFocus() {
    if (chains.isEmpty()) {
      return;
    }

    // The chain is removed before it is replayed, so each remembered chain is restored at most
    // once.
    ArrayList<RestoreStep> chain = chains.remove(chains.size() - 1);
    for (RestoreStep step : chain) {
      // Stops at the first dead step, leaving the outer containers unchanged.
      if (!step.restoreTarget()) {
        chains.clear(); // Remove stale chains
        return;
      }
    }
  }

  /**
   * A step in a restore chain.
   */
  private static class RestoreStep<T extends JComponent> {
    final @NotNull WeakReference<T> target;
    final @NotNull Consumer<T> restorer;

    public RestoreStep(@NotNull T target, @NotNull Consumer<T> restorer) {
      this.target = new WeakReference<>(target);
      this.restorer = restorer;
    }

    /**
     * isDisplayable stays true for a component in a displayable hierarchy even while hidden, so a
     * hidden tab still counts as showing.
     */
    boolean isTargetShowing() {
      T component = target.get();
      return component != null && component.isDisplayable();
    }

    /**
     * Applies the restorer to the target component.
     *
     * @return true if the target component is still displayable; otherwise, false.
     */
    boolean restoreTarget() {
      T component = target.get();
      if (component != null && component.isDisplayable()) {
        restorer.accept(component);
        return true;
      }
      return false;
    }
  }
}
