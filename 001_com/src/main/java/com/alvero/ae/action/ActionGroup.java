/*
 * Holds an ordered list of AppAction entries that make up a menu or popup, together with a
 * PopupStyle that says how the list is shown. Entries arrive through the constructors, add,
 * insertAt, addIf and the separator helpers, and each applies the same duplicate check. Separators
 * are exempt from that check, so one shared separator can appear many times. The group is itself
 * an AppAction but is never performed; callers read getActions or register accelerators for its
 * members.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.context.ActionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JComponent;

public class ActionGroup extends AppAction {
    @NotNull
    private PopupStyle displayMode = PopupStyle.NONE;

    @NotNull
    private final ArrayList<AppAction> actions = new ArrayList<>();

    /**
     * Shared, unnamed separator reused by every addNamedSeparator(null) call; since the duplicate
     * check skips separators, this one instance may sit in a group many times.
     */
    @NotNull
    public static final SeparatorAction DEFAULT_SEPARATOR = new SeparatorAction(null);

    @NotNull
    public static ActionGroup create() {
        return new ActionGroup();
    }

    public ActionGroup() {
    }

    /**
     * Copies member references, not the actions, so both groups hold the same AppAction objects.
     */
    public ActionGroup(@NotNull ActionGroup group) {
        this();
        for (AppAction action : group.getActions()) {
            add(action);
        }
    }

    public ActionGroup(@NotNull AppAction... actions) {
        this();
        for (AppAction action : actions) {
            add(action);
        }
    }

    public ActionGroup(@NotNull List<? extends AppAction> actions) {
        this();
        for (AppAction action : actions) {
            add(action);
        }
    }

    @NotNull
    public final PopupStyle getDisplayMode() {
        return displayMode;
    }

    public final void setDisplayMode(@NotNull PopupStyle displayMode) {
        this.displayMode = displayMode;
    }

    @NotNull
    public final ActionGroup addAction(@NotNull AppAction action) {
        return add(action);
    }

    @NotNull
    public final ActionGroup add(@NotNull AppAction action) {
        // contains compares with equals, so add(a).add(a) throws on the second call, while
        // add(sep).add(sep) succeeds for a separator.
        if (action.getType() != ActionType.SEPARATOR && actions.contains(action)) {
            throw new IllegalArgumentException("action is already in the group: " + action);
        }
        actions.add(action);
        return this;
    }

    public final void insertAt(@NotNull AppAction action, int index) {
        if (action.getType() != ActionType.SEPARATOR && actions.contains(action)) {
            throw new IllegalArgumentException("action is already in the group: " + action);
        }
        // index must lie from 0 to size inclusive, or ArrayList throws IndexOutOfBoundsException.
        actions.add(index, action);
    }

    public final void remove(@NotNull AppAction action) {
        if (!actions.contains(action)) {
            throw new IllegalArgumentException("action isn't in the group: " + action);
        }
        // Removes only the first equal entry, so of repeated separators just the earliest goes.
        actions.remove(action);
    }

    public final void clear() {
        actions.clear();
    }

    public final void removeAll() {clear();}

    public final void addNamedSeparator(@Nullable2 String title) {
        if (title != null) {
            add(new SeparatorAction(title));
        } else {
            add(DEFAULT_SEPARATOR);
        }
    }

    @NotNull
    public ActionGroup addSeparator() {
        addNamedSeparator(null);
        return this;
    }

    /**
     * The supplier runs only when the condition holds, so the action is not even built otherwise.
     */
    public final void addIf(@NotNull BooleanSupplier when, @NotNull Supplier<AppAction> action) {
        if (when.getAsBoolean()) {
            add(action.get());
        }
    }

    @Override
    public final void perform(@NotNull ActionContext context) {
        // A group only gathers its members; running it directly throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void registerAcceleratorAncestor(@NotNull JComponent component) {
        // Registers each action that MenuUtils.collectAll yields for this group against the same
        // component.
        MenuUtils.collectAll(this)
            .forEach(action -> action.registerAcceleratorAncestor(component));
    }

    @NotNull
    public final List<? extends AppAction> getActions() {
        // Returns the live backing list, not a copy, so later changes to the group show up in it.
        return actions;
    }

    public final int size() {
        return actions.size();
    }

    public static final class SeparatorAction extends AppAction {
        public SeparatorAction(@Nullable2 String name) {
            super(ActionType.SEPARATOR);
            setName(name);
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            throw new UnsupportedOperationException();
        }
    }
}
