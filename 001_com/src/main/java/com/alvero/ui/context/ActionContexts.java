/*
 * Static entry points that attach suppliers and message items to Swing components and build action
 * contexts from event sources. Bindings live in per-component state from ComponentContextFactory,
 * created on the first put. Most public methods are aliases that delegate to put, addItem or
 * createContext, while findAnchor decides which component a new context searches from.
 */
package com.alvero.ui.context;

import static com.alvero.annotations.Preconditions2.passert;
import static com.alvero.annotations.Preconditions2.requireNonNull;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.popup.PopupHost;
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
		// A null item is ignored; otherwise it is wrapped in a one-element immutable list.
		if (item != null)
			setItems(component, List.of(item));
	}

	public static void setItems(@NotNull JComponent component, @NotNull List<? extends MessageItem> items)
	{
		// Each call appends a new binding instead of replacing the old list, so lookups that
		// favour the latest binding see the newest items while older ones stay stored.
		put(component, MenuKeys.itemList, () -> items);
	}

	@Nullable
	public static SupplierList getState(@NotNull JComponent component)
	{
		// Returns null for a component that never received a binding; getOrCreateState creates the
		// state instead.
		return ComponentContextFactory.find(component);
	}

	@NotNull
	public static SupplierList getOrCreateState(@NotNull JComponent component)
	{
		return ComponentContextFactory.getOrCreate(component);
	}

	public static <DataType> void put(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> supplier)
	{
		// State is created on demand, so put works on a component without bindings; repeated calls
		// for the same key accumulate.
		getOrCreateState(component).add(key, supplier);
	}

	public static <DataType> void register(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> supplier)
	{
		put(component, key, supplier);
	}

	public static <DataType> void bind(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> supplier)
	{
		put(component, key, supplier);
	}

	public static <DataType> void provide(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> supplier)
	{
		put(component, key, supplier);
	}

	public static <DataType> void bindSupplier(@NotNull JComponent component, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> supplier)
	{
		put(component, key, supplier);
	}

	public static void register(@NotNull JComponent component, @Nullable MessageItem item)
	{
		addItem(component, item);
	}

	public static void setTitle(@NotNull JComponent component, @Nullable MessageItem item)
	{
		addItem(component, item);
	}

	public static void attach(@NotNull JComponent component, @Nullable MessageItem item)
	{
		addItem(component, item);
	}

	public static void attachItem(@NotNull JComponent component, @Nullable MessageItem item)
	{
		addItem(component, item);
	}

	public static void post(@NotNull JComponent component, @Nullable MessageItem item)
	{
		addItem(component, item);
	}

	public static void bind(@NotNull JComponent component, @Nullable MessageItem item)
	{
		addItem(component, item);
	}

	// Context lookups of the actions under the names they call here (see ContextQueries).
	public static @Nullable com.alvero.graph.Database getDatabase(@NotNull ActionContext context)
	{
		return ContextQueries.findSource(context);
	}

	public static @Nullable com.alvero.graph.Database getMemorySnapshot(@NotNull ActionContext context)
	{
		return ContextQueries.findSnapshotSource(context);
	}

	public static int getSelectedObjectId(@NotNull ActionContext context)
	{
		// Gives 0 when the context holds no object.
		return com.alvero.ae.context.ContextQueries.findObjectId(context);
	}

	public static void registerHelpTopics(@NotNull JComponent component, @NotNull List<? extends MessageItem> items)
	{
		setItems(component, items);
	}

	/** Removes the given supplier from the component's bindings. */
	public static <DataType> void bindSupplier(@NotNull JComponent component, @NotNull Supplier<DataType> supplier)
	{
		// Does nothing for a component without state.
		SupplierList state = getState(component);
		if (state != null)
			state.remove(supplier);
	}

	@NotNull
	public static ActionContext createContext(@NotNull Component sender)
	{
		// The context searches from the anchor chosen by findAnchor, which is not necessarily the
		// sender itself.
		return new ActionContext(findAnchor(sender));
	}

	@NotNull
	public static ActionContext forComponent(@NotNull Component sender)
	{
		return createContext(sender);
	}

	@NotNull
	public static ActionContext fromComponent(@NotNull Component sender)
	{
		return createContext(sender);
	}

	@NotNull
	public static ActionContext of(@NotNull Component sender)
	{
		return createContext(sender);
	}

	/** Prefers the focused component, then the sender, then the frame's content. */
	@NotNull
	public static JComponent findAnchor(@NotNull Component sender)
	{
		// The permanent focus owner is tried first, so a focused component outranks the sender;
		// either may resolve to an enclosing JComponent rather than to itself.
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		JComponent anchor = SwingUtils.getSelfOrAncestorOfClass(JComponent.class, focusOwner);
		if (anchor == null)
			anchor = SwingUtils.getSelfOrAncestorOfClass(JComponent.class, sender);

		if (anchor == null)
		{
			// Only when neither yields a JComponent is the enclosing PopupHost used, preferring
			// its content pane's center and falling back to the pane itself; no host throws.
			PopupHost af = SwingUtils.getSelfOrAncestorOfClass(PopupHost.class, sender);
			if (af == null)
				throw new IllegalStateException("Cannot find AppFrame; anchor=" + sender);

			ContentPane cp = af.getRootContentPane();
			JComponent content = cp.getCenter();
			anchor = content != null ? content : cp;
		}

		return anchor;
	}

	@NotNull
	public static JComponent resolveComponent(@Nullable PopupHost frame, @Nullable Component popupClient)
	{
		// At least one argument must be non-null; the client's nearest JComponent wins, then the
		// frame's root content pane, and a null from both fails requireNonNull.
		passert(frame != null || popupClient != null);

		JComponent component = SwingUtils.getSelfOrAncestorOfClass(JComponent.class, popupClient);
		if (component == null && frame != null)
			component = frame.getRootContentPane();
		return requireNonNull(component);
	}
}
