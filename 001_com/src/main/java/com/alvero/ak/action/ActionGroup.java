/*
 * Holds an ordered, changeable list of menu actions and separators that describes one menu or
 * toolbar group. Each insertion path (the constructors, add, insert, addIf and the separator
 * helpers) runs the same duplicate check. That check skips separators, so the shared blank
 * separator can appear many times. The group cannot be run itself. Its only action-like behaviour
 * is registering, on a component, the accelerators of the actions returned by MenuHelper.flatten.
 */
package com.alvero.ak.action;

import com.alvero.ui.context.ActionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionGroup extends MenuAction {

  private @NotNull GroupMode mode = GroupMode.NONE;
  private final @NotNull ArrayList<MenuAction> actions = new ArrayList<>();

  /**
   * One shared instance that a group may hold many times. add and insert skip the duplicate check
   * for the SEPARATOR kind to allow this.
   */
  public static final @NotNull Separator BLANK_SEPARATOR = new Separator(null);

  public static @NotNull ActionGroup create() {
    return new ActionGroup();
  }

  public ActionGroup() {}

  /**
   * Shallow copy: the same action objects are shared with other, and mode is not copied, so the
   * new group starts at GroupMode.NONE.
   */
  public ActionGroup(@NotNull ActionGroup other) {
    this();
    for (MenuAction action : other.getActions()) {
      add(action);
    }
  }

  public ActionGroup(@NotNull MenuAction... actions) {
    this();
    for (MenuAction action : actions) {
      add(action);
    }
  }

  public ActionGroup(@NotNull List<? extends MenuAction> actions) {
    this();
    for (MenuAction action : actions) {
      add(action);
    }
  }

  public final @NotNull GroupMode getMode() {
    return mode;
  }

  public final void setMode(@NotNull GroupMode mode) {
    this.mode = mode;
  }

  public final @NotNull ActionGroup add(@NotNull MenuAction action) {
    if (action.getKind() != Kind.SEPARATOR) {
      if (actions.contains(action)) {
        throw new IllegalArgumentException("action is already in the group: " + action);
      }
    }
    actions.add(action);
    return this;
  }

  /**
   * pos must be in 0..size. Otherwise ArrayList.add throws IndexOutOfBoundsException, e.g. pos 3
   * on a two-item group.
   */
  public final void insert(@NotNull MenuAction action, int pos) {
    if (action.getKind() != Kind.SEPARATOR) {
      if (actions.contains(action)) {
        throw new IllegalArgumentException("action is already in the group: " + action);
      }
    }
    actions.add(pos, action);
  }

  /**
   * When the same separator was added several times, only its first occurrence is removed.
   */
  public final void remove(@NotNull MenuAction action) {
    if (!actions.contains(action)) {
      throw new IllegalArgumentException("action isn't in the group: " + action);
    }
    actions.remove(action);
  }

  public final void clear() {
    actions.clear();
  }

  public final void addTitledSeparator(@Nullable String title) {
    if (title != null) {
      add(new Separator(title));
    } else {
      add(BLANK_SEPARATOR);
    }
  }

  public @NotNull ActionGroup addSeparator() {
    addTitledSeparator(null);
    return this;
  }

  /**
   * The supplier is called only when the predicate is true, so the action is not built at all
   * otherwise.
   */
  public final void addIf(@NotNull BooleanSupplier predicate, @NotNull Supplier<MenuAction> supplier) {
    if (predicate.getAsBoolean()) {
      add(supplier.get());
    }
  }

  @Override
  public final void registerAccelerator(@NotNull JComponent c) {
    MenuHelper.flatten(this).forEach(action -> action.registerAccelerator(c));
  }

  public final @NotNull List<? extends MenuAction> getActions() {
    // Returns the backing list itself, so callers see later additions and removals.
    return actions;
  }

  public final int getActionCount() {
    return actions.size();
  }

  @Override
  public final void performAction(@NotNull ActionContext c) {
    throw new UnsupportedOperationException();
  }

  public static final class Separator extends MenuAction {
    public Separator(@Nullable String title) {
      super(Kind.SEPARATOR);
      setText(title);
    }

    @Override
    public void performAction(@NotNull ActionContext c) {
      throw new UnsupportedOperationException();
    }
  }
}
