package com.alvero.ae.context;

import static com.alvero.annotations.Preconditions2.passert;
import static com.alvero.annotations.Preconditions2.requireNonNull;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.ComponentProperty;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.popup.AppFrame;
import com.alvero.ae.popup.ContentPane;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

public final class ActionContexts
{
	public static void addItem(@NotNull JComponent component, @Nullable MessageItem item)
	{
		// A null item adds nothing and leaves earlier bindings in place.
		if (item != null)
			setItems(component, List.of(item));
	}

	public static void setItems(@NotNull JComponent component, @NotNull List<? extends MessageItem> items)
	{
		// Adds a binding rather than replacing one. Since lookups try the newest first, the last
		// non-null list wins.
		put(component, MenuKeys.itemList, () -> items);
	}

	@Nullable
	public static SupplierBindings getState(@NotNull JComponent component)
	{
		return registry.peek(component);
	}

	/**
	 * Creates and stores the state on first use, so later puts on the same component share one
	 * list.
	 */
	@NotNull
	public static SupplierBindings getOrCreateState(@NotNull JComponent component)
	{
		SupplierBindings state = getState(component);
		if (state == null)
		{
			state = new SupplierBindings();
			registry.set(component, state);
		}
		return state;
	}

	/**
	 * Repeated puts for one key accumulate; they are never deduplicated.
	 */
	public static <DataType> void put(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> supplier)
	{
		getOrCreateState(component).add(key, supplier);
	}

	/** Removes the given supplier from the component's bindings. */
	public static <DataType> void bindSupplier(@NotNull JComponent component, @NotNull Supplier<DataType> supplier)
	{
		SupplierBindings state = getState(component);
		if (state != null)
			state.remove(supplier);
	}

	@NotNull
	public static ActionContext createContext(@NotNull Component sender)
	{
		return new ActionContext(findAnchor(sender));
	}

	/** Prefers the focused component, then the sender, then the frame's content. */
	@NotNull
	public static JComponent findAnchor(@NotNull Component sender)
	{
		// The permanent focus owner may be null or sit outside any JComponent; the sender is the
		// fallback.
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		JComponent anchor = SwingUtils.getSelfOrAncestorOfClass(JComponent.class, focusOwner);
		if (anchor == null)
			anchor = SwingUtils.getSelfOrAncestorOfClass(JComponent.class, sender);

		if (anchor == null)
		{
			// Throws IllegalStateException when the sender has neither a JComponent ancestor nor
			// an AppFrame ancestor.
			AppFrame af = SwingUtils.getSelfOrAncestorOfClass(AppFrame.class, sender);
			if (af == null)
				throw new IllegalStateException("Cannot find AppFrame; anchor=" + sender);

			ContentPane cp = af.getRootContentPane();
			JComponent content = cp.getCenter();
			// An empty center falls back to the content pane itself.
			anchor = content != null ? content : cp;
		}

		return anchor;
	}

	@NotNull
	public static JComponent resolveComponent(@Nullable AppFrame frame, @Nullable Component popupClient)
	{
		// At least one argument must be non-null. The popup client's JComponent is preferred over
		// the frame.
		passert(frame != null || popupClient != null);

		JComponent component = SwingUtils.getSelfOrAncestorOfClass(JComponent.class, popupClient);
		if (component == null && frame != null)
			component = frame.getRootContentPane();
		// Fails when only a popup client without a JComponent ancestor is given.
		return requireNonNull(component);
	}

	@NotNull
	private static final ComponentProperty<SupplierBindings> registry = new ComponentProperty<>(null);
}
