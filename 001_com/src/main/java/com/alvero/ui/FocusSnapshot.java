/*
 * Records which tab is selected in each tab container that encloses a component, so those
 * selections can be restored later. Each snapshot is a list of steps built from the component
 * outward through its parents. Snapshots go on one static stack shared by all callers. isLastValid
 * checks the newest snapshot without removing it, and restoreLast pops it and replays its steps
 * innermost first. Either call clears the whole stack as soon as a step's container has been
 * collected or is no longer displayable.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;

public class FocusSnapshot {
  private static final ArrayList<ArrayList<Step>> snapshots = new ArrayList<>();

  public static void snapshotFocusedAncestors() {
    Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    // Nothing is recorded when no component holds permanent focus or the focus owner has no
    // JComponent ancestor.
    JComponent jc = SwingUtils.getSelfOrAncestorOfClass(JComponent.class, focused);
    if (jc != null) {
      snapshot(jc);
    }
  }

  public static void snapshotOwner(@NotNull ActionContext context) {
    snapshot(context.getComponent());
  }

  public static void focus(@NotNull ActionContext context) {
    snapshotOwner(context);
  }

  public static void snapshot(@NotNull JComponent component) {
    // A component inside no tab container still pushes an empty list, which checks as valid and
    // restores as nothing.
    var list = new ArrayList<Step>();

    Container container = component;
    while (container != null) {
      if (container instanceof ClosableTabPane tabs) {
        // The index is captured now, so a restore reselects by position even if tabs were added or
        // removed in the meantime.
        int index = tabs.getSelectedIndex();
        list.add(new Step<>(tabs, pane -> pane.setSelectedIndex(index)));
      } else if (container instanceof TabPanel pane) {
        int index = pane.getSelectedIndex();
        list.add(new Step<>(pane, pane2 -> pane2.selectIndex(index)));
      } else if (container instanceof TabPanel2 panel2) {
        JComponent tab = panel2.getSelected();
        if (tab != null) {
          // TabPanel2 selects by component, held weakly here; if that tab has been collected, the
          // step does nothing but still counts as applied.
          var ref = new WeakReference<>(tab);
          list.add(new Step<>(panel2, panel3 -> {
            var tab2 = ref.get();
            if (tab2 != null) {
              panel3.select(tab2);
            }
          }));
        }
      }
      container = container.getParent();
    }

    snapshots.add(list);
  }

  public static boolean isLastValid() {
    if (snapshots.isEmpty()) return false;
    var list = snapshots.getLast();
    for (var item : list) {
      if (!item.isValid()) {
        snapshots.clear();
        return false;
      }
    }
    return true;
  }

  public static void restoreLast() {
    if (snapshots.isEmpty()) return;
    var list = snapshots.removeLast();
    for (var item : list) {
      // Steps before a failing one have already been applied and are not undone.
      if (!item.apply()) {
        snapshots.clear();
        break;
      }
    }
  }

  private static class Step<T extends JComponent> {
    /**
     * Held weakly, so a pending snapshot never keeps its containers reachable.
     */
    final @NotNull WeakReference<T> ref;
    final @NotNull Consumer<T> apply;

    public Step(@NotNull T component, @NotNull Consumer<T> apply) {
      this.ref = new WeakReference<>(component);
      this.apply = apply;
    }

    boolean isValid() {
      var component = ref.get();
      return component != null && component.isDisplayable();
    }

    boolean apply() {
      var component = ref.get();
      if (component == null || !component.isDisplayable()) {
        return false;
      }
      apply.accept(component);
      return true;
    }
  }
}
