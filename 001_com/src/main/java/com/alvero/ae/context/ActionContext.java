/*
 * Answers typed data queries for one Swing component by searching the supplier bindings on it and
 * then on each JComponent ancestor, with the nearest component and its latest binding winning. The
 * first result for each key, null included, is stored as a constant supplier, so later queries
 * skip the search; put overrides any key directly.
 */
package com.alvero.ae.context;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.PopupMenus;

import java.awt.Container;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

public final class ActionContext
{
	@NotNull private JComponent component;

	@NotNull private final HashMap<DataKey<?>, Supplier<Object>> suppliers = new HashMap<>();

	public ActionContext(@NotNull JComponent component)
	{
		this.component = component;

		// The location supplier is stored as-is, so it runs again on every get3; it captures this
		// constructor argument, not the field.
		put(MenuKeys.location, () -> PopupMenus.getPopupLocation(component));
	}

	@NotNull
	public JComponent getComponent()
	{
		return component;
	}

	public void setComponent(@NotNull JComponent component)
	{
		// Keys already in the map keep their results; only keys not yet queried are searched from
		// the new component.
		this.component = component;
	}

	public boolean has(@NotNull DataKey<?> key)
	{
		return get3(key) != null;
	}

	/** The result of the first lookup is remembered for the key. */
	@Nullable
	public <DataType> DataType get3(@NotNull DataKey<DataType> key)
	{
		if (suppliers.containsKey(key))
			//noinspection unchecked
			return (DataType)suppliers.get(key).get();

		// A null result is cached too, so a key missing from the hierarchy is not searched again.
		DataType data = find(key, component);
		put(key, () -> data);

		return data;
	}

	@NotNull
	public <DataType> DataType require(@NotNull DataKey<DataType> key)
	{
		DataType r = get3(key);
		if (r != null)
			return r;

		throw new RuntimeException("Cannot query data; key=" + key);
	}

	/** Overrides the lookup for the given key. */
	public <DataType> void put(@NotNull DataKey<DataType> key, @NotNull Supplier<DataType> ds)
	{
		//noinspection unchecked
		suppliers.put(key, (Supplier<Object>)ds);
	}

	/** Searches the component and its ancestors; later bindings win. */
	@Nullable
	private <DataType> DataType find(@NotNull DataKey<DataType> key, @Nullable JComponent current)
	{
		if (current == null)
			return null;

		SupplierBindings state = ActionContexts.getState(current);
		if (state != null)
		{
			List<? extends Supplier<DataType>> sources = state.findAll(key);
			// Walking backwards lets the most recently added binding win; a supplier returning
			// null falls through to the next older one, then to the parent.
			for (int i = sources.size() - 1; i >= 0; i--)
			{
				DataType r = sources.get(i).get();
				if (r != null)
					return r;
			}
		}

		Container parent = current.getParent();
		if (!(parent instanceof JComponent))
			return null;

		return find(key, (JComponent)parent);
	}
}
