/*
 * Shared helpers for the menu item classes and SubMenu. configureButton copies the checked state,
 * the description tooltip and the mnemonic index from an AppAction onto a button. collectItems and
 * collectAll turn an ActionGroup tree into the flat list of entries that one menu level shows.
 * Flattening inlines nested groups unless they display as POPUP; those stay as single entries,
 * which SubMenu turns into submenus. Separators in the flat list are then tidied.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.ae.action.AppAction.ActionType;
import com.alvero.ui.context.ActionContext;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

public final class MenuUtils {
  public static void configureButton(@NotNull AbstractButton button, @Nullable2 AppAction action, boolean noMnemonic) {
    if (action != null) {
      // Only toggle-style items carry a selection; plain items and submenus are left alone.
      if (button instanceof CheckMenuItem || button instanceof RadioMenuItem) {
        button.setSelected(action.isChecked());
      }

      String description = action.getDescription();
      TooltipManager tm = TooltipManager.getInstance();
      tm.setText(button, description);
      // Groups anchor their tooltip below the button, and other actions anchor it to the right.
      tm.setAnchor(button, action instanceof ActionGroup ? LabelPosition.BOTTOM : LabelPosition.RIGHT);
      if (!noMnemonic) {
        int index = action.getSwingMnemonicIndex();
        // An index of -1 means the action has no mnemonic index, so Swing's default stays in
        // place.
        if (index != -1) {
          button.setDisplayedMnemonicIndex(index);
        }
      }
    }
  }

  @NotNull
  public static List<AppAction> collectItems(@NotNull ActionGroup action, @NotNull ActionContext context) {
    ArrayList<AppAction> actions = new ArrayList();
    flatten(action, actions, context, true);
    removeRedundantSeparators(actions, 0);
    if (actions == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return actions;
    }
  }

  public static List<AppAction> collectAll(@NotNull ActionGroup action) {
    ArrayList<AppAction> actions = new ArrayList();
    // With no context, prepare is never called, so the list reflects each action's current state.
    flatten(action, actions, (ActionContext) null, true);
    removeRedundantSeparators(actions, 0);
    return actions;
  }

  private static void flatten(@NotNull AppAction toFlatten, @NotNull ArrayList<AppAction> container, @Nullable2 ActionContext context, boolean isTopGroup) {
    // prepare runs on every visited action, including groups that are then inlined, and before the
    // group's display mode and children are read.
    if (context != null) {
      toFlatten.prepare(context);
    }

    if (toFlatten instanceof ActionGroup) {
      ActionGroup group = (ActionGroup) toFlatten;
      PopupStyle style = group.getDisplayMode();
      // The top group is always expanded, even when it is POPUP. For example, top [A, G(popup)[B],
      // H[C, D]] yields [A, G, C, D].
      if (style == PopupStyle.POPUP && !isTopGroup) {
        container.add(group);
      } else {
        AppAction[] subActions = group.getActions().toArray(new AppAction[0]);
        int count = subActions.length;

        for (int i = 0; i < count; ++i) {
          AppAction subAction = subActions[i];
          flatten(subAction, container, context, false);
        }
      }
    } else {
      container.add(toFlatten);
    }

  }

  // drops unnamed separators that follow a separator or start the list, merges adjacent ones and trims trailing ones
  private static void removeRedundantSeparators(@NotNull ArrayList<AppAction> collect, int offset) {
    // Starting as true treats the list start like a preceding separator, so a leading unnamed
    // separator is dropped.
    boolean prevWasSeparator = true;

    int idx = offset;
    while (idx < collect.size()) {
      AppAction item = collect.get(idx);
      if (item.getType() == ActionType.SEPARATOR) {
        if (prevWasSeparator) {
          String name = item.getName();
          if (Strings.isEmpty(name)) {
            // idx is not advanced, so the element that moved into this slot is checked next.
            collect.remove(idx);
            prevWasSeparator = true;
            continue;
          }

          // A named separator after another separator removes the earlier one. For example, [A, S,
          // T(named), B] becomes [A, T, B]. A named separator at the very start is kept.
          if (offset <= idx - 1 && collect.get(idx - 1).getType() == ActionType.SEPARATOR) {
            collect.remove(idx - 1);
            prevWasSeparator = true;
            continue;
          }
        } else {
          prevWasSeparator = true;
        }
      } else {
        prevWasSeparator = false;
      }

      ++idx;
    }

    // Trailing separators go whether named or not; an empty list stays empty.
    while (collect.size() > 0) {
      int last = collect.size() - 1;
      if (collect.get(last).getType() != ActionType.SEPARATOR) {
        break;
      }

      collect.remove(last);
    }

  }
}
