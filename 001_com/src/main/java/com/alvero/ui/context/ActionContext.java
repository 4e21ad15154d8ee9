package com.alvero.ui.context;

import com.alvero.ui.FileChooserHelper;

import java.awt.Container;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lookup state for one action. Suppliers put here take priority over suppliers registered on the
 * component and its ancestors.
 */
public final class ActionContext {
	private @NotNull JComponent component;
	private final @NotNull HashMap<DataKey<?>, Supplier<Object>> suppliers = new HashMap<>();

	public ActionContext(@NotNull JComponent component) {
		this.component = component;

		// initialize mouse point
		put(PropertyKeys.mousePoint, () -> FileChooserHelper.getPopupLocation(component));
	}

	public @NotNull JComponent getComponent() {
		return component;
	}

	/** For error messages: the component and how many keys are bound. */
	public @NotNull String describe() {
		return "component=" + component.getClass().getName() + ", keys=" + suppliers.size();
	}

	public void setComponent(@NotNull JComponent component) {
		this.component = component;
	}

	public boolean has(@NotNull DataKey<?> key) {
		return get(key) != null;
	}

	public boolean hasData(@NotNull DataKey<?> key) {
		return has(key);
	}

	public boolean contains(@NotNull DataKey<?> key) {
		return has(key);
	}

	@SuppressWarnings("unchecked")
	public @Nullable <DataType> DataType get(@NotNull DataKey<DataType> key) {
		if (suppliers.containsKey(key))
			return (DataType) suppliers.get(key).get();

		// search in hierarchy
		DataType providerData = lookupInAncestors(key, component);

		// The result is cached even when null. Later calls for this key skip the hierarchy walk,
		// also after setComponent.
		put(key, () -> providerData);

		return providerData;
	}

	public @Nullable <DataType> DataType getData(@NotNull DataKey<DataType> key) {
		return get(key);
	}

	public @Nullable <DataType> DataType getProperty(@NotNull DataKey<DataType> key) {
		return get(key);
	}

	public @Nullable <DataType> DataType find(@NotNull DataKey<DataType> key) {
		return get(key);
	}

	// The same lookups under other names.
	public @Nullable <DataType> DataType getNullableData(@NotNull DataKey<DataType> key) { return get(key); }

	public @Nullable <DataType> DataType getSelection(@NotNull DataKey<DataType> key) { return get(key); }

	public @Nullable <DataType> DataType getList(@NotNull DataKey<DataType> key) { return get(key); }

	public boolean isEnabledFor(@NotNull DataKey<?> key) { return has(key); }

	public @NotNull <DataType> DataType require(@NotNull DataKey<DataType> key) {
		@NotNull DataType data = get(key);
		if (data == null)
			throw new RuntimeException("Cannot query data; key=" + key);
		return data;
	}

	public @NotNull <DataType> DataType getRequired(@NotNull DataKey<DataType> key) {
		return require(key);
	}

	public <DataType> void put(@NotNull DataKey<DataType> key, @NotNull Supplier<DataType> source) {
		suppliers.put(key, (Supplier<Object>) source);
	}

	@SuppressWarnings("unchecked")
	private <DataType> DataType lookupInAncestors(@NotNull DataKey<DataType> key, @Nullable JComponent component) {
		if (component == null)
			return null;    // top

		// check the component itself
		SupplierList sl = ComponentContextFactory.find(component);
		if (sl != null) {
			List<? extends Supplier<DataType>> suppliers = sl.getSuppliers(key);
			// Newest supplier first, so the latest registration wins. A null result falls through
			// to older suppliers.
			for (int i = suppliers.size() - 1; i >= 0; i--) {
				DataType data = suppliers.get(i).get();
				if (data != null)
					return data;
			}
		}

		// then its parent
		Container parent = component.getParent();
		// The walk stops at the first parent that is not a JComponent, such as a window.
		if (!(parent instanceof JComponent))
			return null;

		return lookupInAncestors(key, (JComponent) parent);
	}
}
