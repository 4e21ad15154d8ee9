/*
 * Keeps a per-component list of keyed data suppliers in a static pool, and builds action contexts
 * from the component that best stands for the current UI focus. All registrations end in put,
 * which fetches or lazily creates the component's SupplierList and appends a key/supplier pair.
 * The other register-, bind- and put-style methods forward to put or to putItem. Removal matches
 * by supplier, not by key. forComponent resolves a root component, preferring the permanent focus
 * owner over the anchor, and wraps it in an ActionContext.
 */
package com.alvero.ui.context;

import com.alvero.ui.ActionInfo;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.InternPool;
import com.alvero.ui.frame.ContentPanel;
import com.alvero.ui.frame.MainFrame;
import com.alvero.util2.Checks;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComponentContextFactory {
	/**
	 * Maps each component to its SupplierList; in this class a list is only stored by getOrCreate,
	 * on the first registration for that component.
	 */
	private static final @NotNull InternPool<SupplierList> registry = new InternPool<>(null);

	/**
	 * A null item registers nothing, so no SupplierList is created for the component either.
	 */
	public static void putItem(@NotNull JComponent component, @Nullable ActionInfo item) {
		if (item != null)
			putList(component, List.of(item));
	}

	public static void putList(@NotNull JComponent component, @NotNull List<? extends ActionInfo> list) {
		// The supplier returns the same list object on every call, under the objectList key.
		put(component, PropertyKeys.objectList, () -> list);
	}

	public static @Nullable SupplierList find(@NotNull JComponent component) {
		return registry.getValue(component);
	}

	@Contract("_ -> !null")
	public static @NotNull SupplierList getOrCreate(@NotNull JComponent component) {
		SupplierList list = find(component);
		// The new list is stored before it is returned, so later puts on the same component reach
		// this instance rather than creating another.
		if (list == null) {
			list = new SupplierList();
			registry.setValue(component, list);
		}

		return list;
	}

	public static <DataType> void put(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value) {
		// Pairs only accumulate: putting the same key twice leaves two suppliers, and getSuppliers
		// returns both.
		getOrCreate(component).add(key, value);
	}

	public static <DataType> void register(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value) {
		put(component, key, value);
	}

	public static <DataType> void bind(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value) {
		put(component, key, value);
	}

	public static <DataType> void bindProvider(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value) {
		put(component, key, value);
	}

	public static <DataType> void putData(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value) {
		put(component, key, value);
	}

	public static <DataType> void putProperty(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value) {
		put(component, key, value);
	}

	public static <DataType> void registerDataProvider(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value) {
		put(component, key, value);
	}

	public static void bind(@NotNull JComponent component, @Nullable ActionInfo item) {
		putItem(component, item);
	}

	public static void attach(@NotNull JComponent component, @Nullable ActionInfo item) {
		putItem(component, item);
	}

	public static void install(@NotNull JComponent component, @Nullable ActionInfo item) {
		putItem(component, item);
	}

	public static void registerAction(@NotNull JComponent component, @Nullable ActionInfo item) {
		putItem(component, item);
	}

	public static void setActionInfo(@NotNull JComponent component, @Nullable ActionInfo item) {
		putItem(component, item);
	}

	public static void putActionInfo(@NotNull JComponent component, @Nullable ActionInfo item) {
		putItem(component, item);
	}

	/**
	 * Does nothing for a component that never registered; otherwise drops every pair holding an
	 * equal supplier, whatever its key.
	 */
	public static <DataType> void remove(@NotNull JComponent component, @NotNull Supplier<DataType> value) {
		SupplierList list = find(component);
		if (list != null)
			list.remove(value);
	}

	public static @NotNull ActionContext forComponent(@NotNull Component c) {
		return new ActionContext(findRootComponent(c));
	}

	public static @NotNull ActionContext contextOf(@NotNull Component c) {
		return forComponent(c);
	}

	public static @NotNull ActionContext create(@NotNull Component c) {
		return forComponent(c);
	}

	public static @NotNull ActionContext fromComponent(@NotNull Component c) {
		return forComponent(c);
	}

	/**
	 * Finds best UI component for context actions.
	 *
	 * @param c anchor component / reference point
	 */
	public static @NotNull JComponent findRootComponent(@NotNull Component c) {
		// The permanent focus owner wins over the anchor; c is consulted only when no JComponent
		// is found from the focus owner.
		Component focusComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		JComponent comp = ComponentUtils.findAncestorOrSelf(JComponent.class, focusComp);
		if (comp == null)
			comp = ComponentUtils.findAncestorOrSelf(JComponent.class, c);
		// Last resort is the enclosing MainFrame's center component, or its content pane when
		// there is none; an anchor outside any MainFrame throws.
		if (comp == null) {
			MainFrame appFrame = ComponentUtils.findAncestorOrSelf(MainFrame.class, c);
			if (appFrame == null)
				throw new IllegalStateException("Cannot find AppFrame; anchor=" + c);

			ContentPanel ap = appFrame.getAppContentPane();

			JComponent centerComponent = ap.getCenterComponent();
			comp = centerComponent != null ? centerComponent : ap;
		}
		return comp;
	}

	/**
	 * Finds the context component starting from the given component, falling back to the
	 * content pane of the given frame.
	 *
	 * @param fallback frame whose content pane is used as fall back
	 * @param component component to start the search from
	 * @return component to use as context source for action
	 */
	public static @NotNull JComponent resolveComponent(@Nullable MainFrame fallback, @Nullable Component component) {
		// At least one argument must be given, or Checks.fail is called.
		if (fallback == null && component == null)
			Checks.fail();

		// The component's nearest JComponent ancestor takes precedence; the frame's content pane
		// is used only when that lookup yields null.
		JComponent comp = ComponentUtils.findAncestorOrSelf(JComponent.class, component);
		if (comp == null && fallback != null) {
			comp = fallback.getAppContentPane();
		}

		if (comp == null)
			Checks.fail();

		return comp;
	}

}
